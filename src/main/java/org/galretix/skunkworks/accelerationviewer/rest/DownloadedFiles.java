package org.galretix.skunkworks.accelerationviewer.rest;

import java.io.File;

import org.galretix.skunkworks.accelerationviewer.DataId;

/**
 * What a download is for and the files it writes.
 */
public class DownloadedFiles {
	public DataId dataId;
	public File accFile;
	public File gpsFile;
}
