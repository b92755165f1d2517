/*
 * Opens an event time space for a single ECG file outside the download folders. It passes
 * Session.openEventTimeSpace two stubs: a session-files stub that supplies only the file (as the
 * acc file), an ECG record adapter, default burst enrichment and a burst index name, and a
 * progress dialog that ignores every call.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.io.File;

import org.galretix.skunkworks.accelerationviewer.burstcache.RecordToBurst;
import org.galretix.skunkworks.accelerationviewer.heartrate.EcgRecordToBurstInputAdapter;
import org.galretix.skunkworks.accelerationviewer.model.DefaultEnrichBurst;
import org.galretix.skunkworks.accelerationviewer.model.EnrichBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.attributes.InstallAttribute;

public class EventTimeSpaceUtil {

	/**
	 * Returns null for metadata, gps, annotation files and directory, and false for loadable, so
	 * whatever reads these must cope with null.
	 */
	private static final class DummyEcgSessionFiles implements ISessionFiles {
		private final File file;

		public DummyEcgSessionFiles(File file) {
			this.file = file;
		}

		@Override
		public boolean loadable() {
			return false;
		}

		@Override
		public DownloadedMetaData getMetaData() {
			return null;
		}

		@Override
		public File getGpsFile() {
			return null;
		}

		@Override
		public File getDir() {
			return null;
		}

		@Override
		public boolean getDefaultRecreateBurstCache() {
			return true;
		}

		@Override
		public RecordToBurst getDefaultAdapter() {
			return new EcgRecordToBurstInputAdapter();
		}

		@Override
		public File getAnnotationFile() {
			return null;
		}

		@Override
		public File getAccFile() {
			return file;
		}

		@Override
		public EnrichBurst getDefaultBurstEnrich() {
			return new DefaultEnrichBurst();
		}

		@Override
		public InstallAttribute[] getInstallAttributes() {
			return new InstallAttribute[0];
		}

		/**
		 * The name is taken from the file name, e.g. "heart.csv" gives
		 * "heart.csv.burst-index.ser", so two ECG files with the same name in different folders
		 * get the same index name.
		 */
		@Override
		public String getBurstIndexName() {
			return file.getName() + ".burst-index.ser";
		}

		@Override
		public File getAnnotation2File() {
			return null;
		}
	}

	/**
	 * Each method does nothing, and getError always reports 0.
	 */
	static final class DummyDownloadProgressDialog implements IDownloadProgressDialog {
		@Override
		public void updateDownload(int inc) {
		}

		@Override
		public void stop() {
		}

		@Override
		public void start() {
		}

		@Override
		public void setText2(String text) {
		}

		@Override
		public void setText(String text) {
		}

		@Override
		public void setError(int error) {
		}

		@Override
		public void setDownload(int v) {
		}

		@Override
		public int getError() {
			return 0;
		}
	}

	public static EventTimeSpace openEventTimeSpaceForEcgFile(File ecgFile) throws Exception {
		return Session.openEventTimeSpace(new DummyEcgSessionFiles(ecgFile), new DummyDownloadProgressDialog());
	}
}
