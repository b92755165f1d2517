/*
 * Holds the files and loading strategy for one session, read by Session.load and
 * openEventTimeSpace: the acceleration, GPS and two annotation files, the download metadata, the
 * record-to-burst adapter, whether to force a burst index rebuild, the burst enricher and the
 * attributes to install. The short constructor fills the strategy with defaults, while the long
 * one takes every part from the caller; all fields are final.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.io.File;

import org.galretix.skunkworks.accelerationviewer.burstcache.AccRecordToBurstInputAdapter;
import org.galretix.skunkworks.accelerationviewer.burstcache.RecordToBurst;
import org.galretix.skunkworks.accelerationviewer.model.DefaultEnrichBurst;
import org.galretix.skunkworks.accelerationviewer.model.EnrichBurst;
import org.galretix.skunkworks.accelerationviewer.model.attributes.InstallAttribute;
import org.galretix.skunkworks.accelerationviewer.sunrise.SunElevationAngleInstallAttributes;

public class SessionFiles implements ISessionFiles {
	private final DownloadedMetaData m_metaData;
	private final File m_annotationFile;
	private final File m_gpsFile;
	private final File m_accFile;
	
	private final RecordToBurst defaultAdapter;
	private final boolean defaultRecreateBurstCache;
	private final EnrichBurst defaultEnrichBurst;
	private final InstallAttribute[] defaultInstallAttributes; 
	private final File annotation2File;

	
	/**
	 * The second annotation file is the last argument; the defaults are the acceleration adapter,
	 * no forced index rebuild, the default burst enricher and the sun elevation attributes.
	 */
	public SessionFiles(File accFile, File gpsFile, DownloadedMetaData metaData, File annotationFile, File annotation2File) {
		m_accFile = accFile;
		m_gpsFile = gpsFile;
		m_metaData = metaData;
		m_annotationFile = annotationFile;
		this.annotation2File = annotation2File;
		defaultAdapter = new AccRecordToBurstInputAdapter();
		defaultRecreateBurstCache = false;
		defaultEnrichBurst = new DefaultEnrichBurst();
		// This array is returned as is by getInstallAttributes, and Session.load calls install on
		// each element.
		defaultInstallAttributes = SunElevationAngleInstallAttributes.getInstallAttributes();
	}
	/**
	 * Here the second annotation file is also the last argument, after the install attributes.
	 */
	public SessionFiles(File accFile, File gpsFile, DownloadedMetaData metaData, File annotationFile, 
			RecordToBurst defaultAdapter, boolean defaultRecreateBurstCache, EnrichBurst defaultEnrichBurst, InstallAttribute[] defaultInstallAttributes, File annotationFile2) {
		m_accFile = accFile;
		m_gpsFile = gpsFile;
		m_metaData = metaData;
		m_annotationFile = annotationFile;
		this.defaultAdapter = defaultAdapter;
		this.defaultRecreateBurstCache = defaultRecreateBurstCache;
		this.defaultEnrichBurst = defaultEnrichBurst;
		this.defaultInstallAttributes = defaultInstallAttributes;
		this.annotation2File = annotationFile2;
	}
	@Override
	public File getAnnotationFile() {
		return m_annotationFile;
	}
	@Override
	public File getGpsFile() {
		return m_gpsFile;
	}
	@Override
	public File getAccFile() {
		return m_accFile;
	}
	@Override
	public DownloadedMetaData getMetaData() {
		return m_metaData;
	}
	@Override
	public boolean loadable() {
		return m_accFile!=null && m_accFile.exists();
	}

	@Override
	public File getDir() {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public RecordToBurst getDefaultAdapter() {
		return defaultAdapter;
	}

	@Override
	public boolean getDefaultRecreateBurstCache() {
		return defaultRecreateBurstCache;
	}

	@Override
	public EnrichBurst getDefaultBurstEnrich() {
		return defaultEnrichBurst;
	}

	@Override
	public InstallAttribute[] getInstallAttributes() {
		return defaultInstallAttributes;
	}

	@Override
	public String getBurstIndexName() {
		// The name is fixed, so Session resolves it in the acceleration file's directory and
		// sessions sharing that directory share one index file.
		return "burst-index.ser";
	}
	@Override
	public File getAnnotation2File() {
		return annotation2File;
	}

}
