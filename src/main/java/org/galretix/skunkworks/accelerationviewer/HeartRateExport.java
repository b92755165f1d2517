/*
 * Exports heart rate figures for the current session as CSV, one row per acceleration burst. run
 * asks for a target file through the shared chooser, which starts on a suggested name, and
 * confirms before overwriting an existing file. launch then runs ExportProgressJob inside a
 * BackgroundJob, whose done step reports the path on success or deletes the file after an abort.
 */
package org.galretix.skunkworks.accelerationviewer;

import de.dev3dyne.skunkworks.shared.math.Correlation;
import de.dev3dyne.skunkworks.shared.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter.HeartRate;
import org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter.HeartRateUtils;
import org.galretix.skunkworks.accelerationviewer.job.BackgroundJob;
import org.galretix.skunkworks.accelerationviewer.job.ProgressJob;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartRateExport {

	private static final Logger logger = LoggerFactory.getLogger(HeartRateExport.class);
	private final Session session;
	private final AppFrame appFrame;
	private final JFileChooser fileChooser;

	public HeartRateExport(Session session, AppFrame appFrame, JFileChooser fileChooser) {
		this.session = session;
		this.appFrame = appFrame;
		this.fileChooser = fileChooser;
	}

	public void run() {
		// The suggestion is built from the acc file name, e.g. "tag-42.csv" becomes
		// "tag-42-heartrate.csv", before cleanupFilename is applied.
		String name = FileUtils.cleanupFilename(FilenameUtils.removeExtension(session.m_sessionFiles.getAccFile()
				.getName()) + "-heartrate.csv");
		File preselect = new File(name);
		fileChooser.setSelectedFile(preselect);

		int ok = fileChooser.showSaveDialog(appFrame);
		if (ok == JFileChooser.APPROVE_OPTION) {
			File exportFile = fileChooser.getSelectedFile();
			System.out.println("file: " + exportFile);
			if (exportFile == null)
				return;

			if (exportFile.exists()) {
				// The dialog offers OK and Cancel; OK_OPTION and YES_OPTION are both 0 in
				// JOptionPane, so OK continues and anything else stops.
				ok = GuiTools_old.showConfirmationDialog(appFrame, "Warning", "File exists! Overwrite current file?");
				if (ok != JOptionPane.YES_OPTION) {
					return;
				}
			}

			// Catches errors raised while the job is being handed to the background runner, and
			// shows them in the bug dialog.
			try {
				launch(new ExportProgressJob(session, exportFile), exportFile);
			} catch (Throwable ex) {
				logger.debug("exception: ", ex);
				ExceptionDialog.showDialog(null, ex);
			}
		}
	}

	private void launch(final ProgressJob<Void> pj, final File exportFile) {
		BackgroundJob.execute(appFrame, new BackgroundJob() {
			@Override
			public void run() {
				updateInfoText("exporting heart rate data...");
				// The export runs synchronously inside this background run.
				pj.setParentJob(this);
				pj.run();
			}

			@Override
			public void done() {
				// Only a finished run shows the path; after an abort, the partial file is removed.
				if (!isAbortRequested()) {
					GuiTools_old.showInfoDialog(appFrame, "CSV Export", "Heart Rate was exported to:\n"
							+ exportFile.getAbsolutePath());
				} else {
					if (exportFile.exists()) {
						// remove incomplete file
						exportFile.delete();
					}
				}
			}
		});
	}

	static class ExportProgressJob extends ProgressJob<Void> {
		private final File exportFile;
		private final Session session;
		private final boolean withBeatIntervals = false;

		public ExportProgressJob(Session session, File exportFile) {
			this.session = session;
			this.exportFile = exportFile;
		}

		@Override
		public Void run() {
			PrintWriter pw = null;
			try {
				String eol = System.getProperty("line.separator");
				String columnSeperator = ", ";

				pw = new PrintWriter(exportFile);
				pw.print("burst-start-timestamp");
				pw.print(columnSeperator);
				pw.print("burst-index");
				pw.print(columnSeperator);
				pw.print("beats-per-minute");
				pw.print(columnSeperator);
				pw.print("beat-count");
				pw.print(columnSeperator);
				pw.print("average-beat-interval");
				pw.print(columnSeperator);
				pw.print("stdev-beat-interval");
				pw.print(columnSeperator);
				pw.print("percent-stdev-beat-interval");
				pw.print(eol);

				AccelerationBurst[] bursts = session.m_eventSpace.getAccelerationBursts();
				DecimalFormat f1 = DecimalFormatUtil.createUS("0.#");
				DecimalFormat f4 = DecimalFormatUtil.createUS("0.####");
				// The loop also ends as soon as an abort is requested, leaving a partial file that
				// done deletes.
				for (int i = 0; i < bursts.length && !isAbortRequested(); i++) {
					// Progress is reported every 100 bursts, e.g. i = 300 of 1200 gives "processed
					// 25%".
					if (i % 100 == 0) {
						updateProgressInfo(String.format("processed %d%%", 100 * i / bursts.length));
					}

					HeartRate hr = HeartRateUtils.createHeartRate(session.m_eventSpace.getBurstData(bursts[i]));
					int beatCount = hr.getBeatCount();
					// With fewer than two beats there is no interval between beats, so every
					// statistic is written as 0 and no division by zero can occur.
					double bpm = beatCount < 2 ? 0 : hr.getBeatsPerMinute();
					double atbb = beatCount < 2 ? 0 : hr.getAverageTimeBetweenBeats();
					double[] times = hr.getTimesBetweenBeats();
					double stdev = beatCount < 2 ? 0 : Correlation.stddev(times);
					// The spread as a percent of the mean interval: a stdev of 0.02 with a mean of
					// 0.5 gives 4.
					double prsd = beatCount < 2 ? 0 : (stdev / atbb * 100.0);

					pw.print(DateTools.toText(bursts[i].m_startTime));
					pw.print(columnSeperator);
					pw.print(i);
					pw.print(columnSeperator);
					pw.print(f1.format(bpm));
					pw.print(columnSeperator);
					pw.print(beatCount);
					pw.print(columnSeperator);
					pw.print(f4.format(atbb));
					pw.print(columnSeperator);
					pw.print(f4.format(stdev));
					pw.print(columnSeperator);
					pw.print(f4.format(prsd));
					pw.print(eol);
				}
				// PrintWriter hides write errors, so checkError after close is the only way a
				// failed write shows up, and it is then raised as an IOException.
				pw.close();
				if (pw.checkError()) {
					throw new IOException("Writing " + exportFile + " failed");
				}

			} catch (Throwable e) {
				logger.info("Throwable: ", e);
				// reported by the background job, which then removes the file
				throw new RuntimeException(e);
			} finally {
				// Closes the writer on the exception path as well; closing it a second time after
				// a normal run has no effect.
				IOUtils.closeQuietly(pw);
			}
			return null;
		}
	}
}
