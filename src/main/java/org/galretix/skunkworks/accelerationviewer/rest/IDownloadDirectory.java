package org.galretix.skunkworks.accelerationviewer.rest;

import java.io.File;

/**
 * The folder a download writes into.
 */
public interface IDownloadDirectory {
	File getFile(String name);
}
