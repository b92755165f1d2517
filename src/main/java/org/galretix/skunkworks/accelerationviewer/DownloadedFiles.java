/*
 * Collects downloaded data sets from a base directory laid out as study-* folders holding tag-*,
 * deployment-* or individual-* folders. Each such folder with a loadable metadata.xml becomes an
 * Entry that points at fixed-name CSV files beside it. scanDownloadedMetaData fills and sorts
 * m_entries, and showSelectionDialog passes that list to the selection dialog, so the scan must
 * run first or the dialog gets an empty list. m_entries is never cleared, so a second scan appends
 * every folder again.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadedFiles {
	private final File downloadDir;

	/**
	 * Paths for acc, gps and annotation files are set whether or not those files exist; only
	 * metadata.xml was checked when the entry was made.
	 */
	public static class Entry {
		final File accFile;
		final File gpsFile;
		final File annotationFile;
		final DownloadedMetaData metaData;
		final File annotation2File;

		public Entry(File accFile, File gpsFile, File annotationFile, DownloadedMetaData metaData,
				File annotation2File) {
			this.accFile = accFile;
			this.gpsFile = gpsFile;
			this.annotationFile = annotationFile;
			this.metaData = metaData;
			this.annotation2File = annotation2File;
		}

		File getAccFile() {
			return accFile;
		}

		File getGpsFile() {
			return gpsFile;
		}

		File getAnnotationFile() {
			return annotationFile;
		}

		public File getAnnotation2File() {
			return annotation2File;
		}
	}

	/**
	 * Filled by checkTag through addEntry, sorted at the end of each scan, and handed to the
	 * dialog as this same list.
	 */
	List<Entry> m_entries = new ArrayList<>();

	public DownloadedFiles(File baseDir) {
		this.downloadDir = baseDir;
	}

	public void scanDownloadedMetaData() {
		// A missing base directory, or a plain file, skips the scan but still sorts whatever
		// entries are already held.
		if (downloadDir.exists() && downloadDir.isDirectory()) {
			File[] files = downloadDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory() && files[i].getName().startsWith("study-")) {
					scanTags(files[i]);
				}
			}
		}
		// Orders entries by study name, then by entity name inside a study, so entities "9" and
		// "10" of one study come out as 9 before 10.
		Collections.sort(m_entries, new Comparator<Entry>() {
			@Override
			public int compare(Entry o1, Entry o2) {
				if (o1.metaData.dataId.getStudyName().equals(o2.metaData.dataId.getStudyName()))
					return DownloadedFiles.compare(o1.metaData.dataId.getEntityName(),
							o2.metaData.dataId.getEntityName());
				return o1.metaData.dataId.getStudyName().compareTo(o2.metaData.dataId.getStudyName());
			}
		});
	}

	/**
	 * Numeric order only when both strings are canonical integers: "9" sorts before "10". "007"
	 * parses but does not equal "7" after the round trip, so it falls back to string order, as do
	 * non-numbers and values outside int range. A canonical integer sorts before any other string.
	 */
	private static int compare(String a, String b) {
		try {
			Integer aa = new Integer(a);
			Integer bb = new Integer(b);
			if (a.equals(aa + "") && b.equals(bb + "")) {
				return aa.compareTo(bb);
			}
		} catch (Exception e) {
			// integer check failed -> ignore and compare strings
		}
		if (isInteger(a) != isInteger(b)) {
			return isInteger(a) ? -1 : 1;
		}
		return a.compareTo(b);
	}

	/**
	 * True only when the string prints back unchanged after parsing: "-3" is true, while "+3"
	 * parses to 3, prints as "3", and so is false.
	 */
	private static boolean isInteger(String s) {
		try {
			return s.equals(new Integer(s) + "");
		} catch (Exception e) {
			return false;
		}
	}

	private void scanTags(File studyDir) {
		File[] files = studyDir.listFiles();
		for (File f : files) {
			// Only these three folder prefixes are read; any other subfolder of a study is
			// ignored.
			if (f.isDirectory()
					&& (f.getName().startsWith("tag-") || f.getName().startsWith("deployment-") || f.getName()
							.startsWith("individual-"))) {
				checkTag(f);
			}
		}
	}

	/**
	 * A folder without metadata.xml is skipped silently. The entry is added only after the load
	 * succeeds, so a broken file adds nothing.
	 */
	private void checkTag(File tagDir) {
		File metaDataFile = new File(tagDir.getPath() + "/metadata.xml");
		File accFile = new File(tagDir.getPath() + "/acc.csv");
		File gpsFile = new File(tagDir.getPath() + "/gps.csv");
		File annotationFile = new File(tagDir.getPath() + "/annotation.csv");
		File annotation2File = new File(tagDir.getPath() + "/annotation2.csv");
		if (metaDataFile.exists()) {
			try {
				DownloadedMetaData metaData = DownloadedMetaData.load(metaDataFile);
				addEntry(metaData, accFile, gpsFile, annotationFile, annotation2File);
				System.out.println("found meta data: " + metaData.dataId.getStudyName() + ", "
						+ metaData.dataId.getEntityName() + ", " + metaData.dataId.getEntityTypeLowerCaseName());
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("can't load meta data: " + metaDataFile);
				// continue with other tags
			}
		}
	}

	private void addEntry(DownloadedMetaData metaData, File accFile, File gpsFile, File annotationFile,
			File annotation2File) {
		Entry e = new Entry(accFile, gpsFile, annotationFile, metaData, annotation2File);
		m_entries.add(e);
	}

	public Entry showSelectionDialog(Frame parent) {
		Entry selection = SelectDownloadedData.show(parent, m_entries);
		System.out.println("selection: " + selection);
		return selection;
	}
}
