/*
 * Progress callbacks for a download: start and stop, two lines of text, absolute or incremental
 * progress, and an error code.
 */
package org.galretix.skunkworks.accelerationviewer;

public interface IDownloadProgressDialog {
	void start();

	void stop();

	void setText(String text);

	void setText2(String text2);

	void setDownload(int v);

	void updateDownload(int inc);

	void setError(int error);

	int getError();
}
