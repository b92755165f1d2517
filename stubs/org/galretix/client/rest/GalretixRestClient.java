/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers.
 */
package org.galretix.client.rest;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.galretix.skunkworks.accelerationviewer.burstcache.CharBufferCsvParser;

public class GalretixRestClient {
    /**
     * Reads a UTF-8 CSV whose first line is the header and hands every line to the callback,
     * reporting the characters read to the listener, which may be null.
     */
    public static void processCsvFromInputStream(InputStream in, RecordCallback callback, IDownloadProgressListener progressListener)
            throws Exception {
        CharBufferCsvParser reader = new CharBufferCsvParser(new InputStreamReader(in, "UTF-8"), ',');
        List<String> header = reader.readLine();
        if (header == null) {
            return;
        }
        callback.start(header);
        List<String> line;
        while ((line = reader.readLine()) != null) {
            callback.record(line, reader.getLineStart(), reader.getLineEnd());
            if (progressListener != null && reader.getLineCount() % 1000 == 0) {
                progressListener.onProgress(reader.getCharCount());
            }
        }
        if (progressListener != null) {
            progressListener.onProgress(reader.getCharCount());
        }
        callback.end();
    }
}
