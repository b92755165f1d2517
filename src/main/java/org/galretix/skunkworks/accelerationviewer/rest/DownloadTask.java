/*
 * execute starts a worker thread that runs download. download looks up the acceleration and GPS
 * sensor type ids, then streams each request's response into accFile and then gpsFile. Both
 * requests use the same entity filter from dataId and the same optional date bounds. On success
 * the progress dialog is stopped and onDownloadFinished runs on the event dispatch thread. On any
 * exception the dialog is stopped and an error dialog is shown instead. setDownloadProgressDialog
 * must be called before execute, because the thread uses m_progress with no null check.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.galretix.client.rest.GalretixRestClient;
import org.galretix.client.rest.IDownloadProgressListener;
import org.galretix.client.rest.RequestBuilderEvent;
import org.galretix.client.rest.StaticDataBrowser;
import org.galretix.skunkworks.accelerationviewer.ExceptionDialog;
import org.galretix.skunkworks.accelerationviewer.IDownloadProgressDialog;

/**
 * Downloads the acceleration and then the GPS events of one tag, deployment or individual within
 * the date range, in the background behind the progress dialog.
 */
public class DownloadTask {
	/**
	 * Columns requested for acceleration events.
	 */
	static final List<String> ACC_ATTRIBUTES = Arrays.asList("eobs_start_timestamp", "eobs_acceleration_axes",
			"eobs_acceleration_sampling_frequency_per_axis", "eobs_accelerations_raw");
	/**
	 * Must include every column that EobsGpsRecordCallback reads.
	 */
	static final List<String> GPS_ATTRIBUTES = Arrays.asList("timestamp", "eobs_type_of_fix", "eobs_status",
			"location_lat", "location_long", "height_above_ellipsoid");

	private final GalretixRestClient m_client;
	private final DownloadedFiles m_files;
	private final IDownloadFinished m_downloadFinished;
	private final DateRange m_dateRange;
	private IDownloadProgressDialog m_progress;

	public DownloadTask(GalretixRestClient client, DownloadedFiles files, IDownloadFinished downloadFinished, DateRange dateRange) {
		m_client = client;
		m_files = files;
		m_downloadFinished = downloadFinished;
		m_dateRange = dateRange;
	}

	public void setDownloadProgressDialog(IDownloadProgressDialog progress) {
		m_progress = progress;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download();
					// This is still on the worker thread; only the finish callback is moved to the
					// event dispatch thread.
					m_progress.stop();
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							m_downloadFinished.onDownloadFinished(m_files);
						}
					});
				} catch (Exception ex) {
					// If the acceleration step fails, the GPS step never runs and
					// onDownloadFinished is not called.
					m_progress.stop();
					ExceptionDialog.showDialogInvokeLater(null, ex);
				}
			}
		}).start();
	}

	void download() throws Exception {
		m_progress.start();
		StaticDataBrowser staticData = new StaticDataBrowser(m_client);
		m_progress.setText("downloading acceleration data...");
		downloadEvents(staticData.getSensorTypeId("acceleration"), ACC_ATTRIBUTES, m_files.accFile);
		m_progress.setText("downloading gps data...");
		downloadEvents(staticData.getSensorTypeId("gps"), GPS_ATTRIBUTES, m_files.gpsFile);
	}

	private void downloadEvents(String sensorTypeId, List<String> attributes, File file) throws Exception {
		RequestBuilderEvent request = new RequestBuilderEvent(m_files.dataId.getStudyId().toString(), sensorTypeId);
		String entityId = m_files.dataId.getEntityId().toString();
		// An entity type with no case here leaves the request with no entity filter.
		switch (m_files.dataId.getEntityType()) {
		case TAG:
			request.setTagId(entityId);
			break;
		case DEPLOYMENT:
			request.setDeploymentId(entityId);
			break;
		case INDIVIDUAL:
			request.setIndividualId(entityId);
			break;
		}
		// A null bound is left unset, which keeps that side of the range open.
		if (m_dateRange.getStart() != null) {
			request.setTimestampStart(m_dateRange.getStart().toDateTime());
		}
		if (m_dateRange.getEnd() != null) {
			request.setTimestampEnd(m_dateRange.getEnd().toDateTime());
		}
		request.setSelectAttributes(attributes);
		// The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
		// below throws.
		file.getParentFile().mkdirs();
		// FileOutputStream truncates an existing file, so a new download replaces the old one. The
		// stream is flushed and closed even when the download throws.
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			m_client.download(request, out, new IDownloadProgressListener() {
				@Override
				public void onProgress(int byteCount) {
					// Runs on the download thread, so the dialog gets these calls off the event
					// dispatch thread.
					m_progress.setDownload(byteCount);
				}
			});
		}
	}
}
