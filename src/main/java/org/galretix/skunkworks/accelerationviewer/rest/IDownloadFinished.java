package org.galretix.skunkworks.accelerationviewer.rest;

/**
 * Told on the event dispatch thread when a download has written all its files.
 */
public interface IDownloadFinished {
	void onDownloadFinished(DownloadedFiles downloadedFiles);
}
