/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers.
 */
package org.galretix.client.rest;

public interface IDownloadProgressListener {
    /**
     * @param byteCount how much of the input has been read so far
     */
    void onProgress(int byteCount);
}
