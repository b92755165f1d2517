/*
 * Describes a session's input: file paths for acc, gps and two annotation files, the folder,
 * metadata and a loadable flag. It also gives defaults for the record-to-burst adapter, burst
 * enrichment, install attributes, burst cache recreation and the burst index name. Path and
 * metadata getters may return null.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.io.File;

import org.galretix.skunkworks.accelerationviewer.burstcache.RecordToBurst;
import org.galretix.skunkworks.accelerationviewer.model.EnrichBurst;
import org.galretix.skunkworks.accelerationviewer.model.attributes.InstallAttribute;

public interface ISessionFiles {
	File getAnnotationFile();

	File getGpsFile();

	File getAccFile();

	DownloadedMetaData getMetaData();

	boolean loadable();

	File getDir();

	RecordToBurst getDefaultAdapter();

	boolean getDefaultRecreateBurstCache();

	EnrichBurst getDefaultBurstEnrich();

	InstallAttribute[] getInstallAttributes();

	String getBurstIndexName();

	File getAnnotation2File();
}
