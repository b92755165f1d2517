/*
 * Fills the caller's event list from a session's GPS file. The parsing itself happens in
 * GpsFileParser, which gets the open stream and a listener that forwards byte counts to the
 * progress dialog.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.galretix.client.rest.IDownloadProgressListener;
import org.galretix.skunkworks.accelerationviewer.IDownloadProgressDialog;

/**
 * Reads the GPS file of a session into events, inside the constructor. Without a GPS file there
 * are no events.
 */
public class GpsFileLoader {
    public GpsFileLoader(List<GpsEvent> events, File gpsFile, final IDownloadProgressDialog progress) throws Exception {
        // The early return never uses progress, so it may be null when there is no GPS file.
        if (gpsFile == null || !gpsFile.exists()) {
            return;
        }
        progress.setText("reading gps...");
        progress.setText2("processed");
        // The stream is closed even if the parser throws, and the exception still leaves the
        // constructor.
        try (InputStream is = new BufferedInputStream(new FileInputStream(gpsFile))) {
            new GpsFileParser(events, is, new IDownloadProgressListener() {
                @Override
                public void onProgress(int byteCount) {
                    progress.setDownload(byteCount);
                }
            });
        }
    }
}
