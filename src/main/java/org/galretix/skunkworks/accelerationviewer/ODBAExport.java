package org.galretix.skunkworks.accelerationviewer;

import de.dev3dyne.skunkworks.shared.utils.FileUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.galretix.skunkworks.accelerationviewer.job.BackgroundJob;
import org.galretix.skunkworks.accelerationviewer.job.ProgressJob;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

/**
 * Special data processor.
 * 
 * Exports data analyzed as following. 
 * 
 * For each burst compute the static part of acceleration over x, y and z direction. 
 * This can be done by computing the average for each direction over the whole burst. 
 * Then out put this part for each direction to table: burst-start-timestamp, burst-end-timestamp, static-acceleration-x, static-acceleration-y, static-acceleration-z
 * Additionally compute the ODBA Value out of all samples in this form: dynamic part of acceleration for x : abs(acceleration - static value for this dimension) 
 * Add this to a column odba. Finally write csv of table.
 */
public class ODBAExport {
	
	private final Session session; 
	private final AppFrame appFrame;
	private final JFileChooser fileChooser;

	public ODBAExport(Session session, AppFrame appFrame,JFileChooser fileChooser) {
		super();
		this.session = session;
		this.appFrame = appFrame;
		this.fileChooser = fileChooser;
	}
	
	public void run(){
		final DownloadedMetaData metaData = session.m_sessionFiles.getMetaData();
		String name = FileUtils.cleanupFilename(metaData.dataId.getStudyName()+ 
				"-"+metaData.dataId.getEntityNameOrId() + "-burst-odba.csv");
		File preselect = new File(name);
		fileChooser.setSelectedFile(preselect);
		int ok = fileChooser.showSaveDialog(appFrame);

		if (ok == JFileChooser.APPROVE_OPTION) {
			final File exportFile = fileChooser.getSelectedFile();
			System.out.println("file: " + exportFile);
			if (exportFile == null)
				return;			

			// Overwriting needs confirmation here; declining leaves the existing file untouched.
			if (exportFile.exists()) {
				ok = GuiTools_old.showConfirmationDialog(appFrame, "Warning", "File exists! Overwrite current file?");
				if (ok != JOptionPane.YES_OPTION)
					return;
			}
			
			runBackroundJob(exportFile);
		}
	}
	
	/**
	 * The file is opened and truncated, and the header written, before the job starts. If opening
	 * fails, the error dialog is shown and nothing runs.
	 */
	private void runBackroundJob(final File exportFile){
		try{
			final String eol = System.getProperty("line.separator");
			final PrintWriter pw = new PrintWriter(exportFile);
			pw.print("burst-start-timestamp,burst-end-timestamp,static-acceleration-x,"+
					"static-acceleration-y,static-acceleration-z,odba"+eol);

			ProgressJob<Void> pj = new ProgressJob<Void>() {
				@Override
				public Void run() {
					AccelerationBurst[] bursts = session.m_eventSpace.getAccelerationBursts();
					EventTimeSpace.BurstDataAccess bda = session.m_eventSpace.getBurstDataAccess();
					int count = 0;
					// Writes one CSV row per burst, in burst order. An abort request stops the
					// loop early, and done() then deletes the partial file.
					for(int i = 0; i < bursts.length && !isAbortRequested() ; i++){
						if(i%100 == 0) {
							// Reported every 100 bursts; for example, at i = 200 of 1000 bursts it
							// shows 20%.
							updateProgressInfo(String.format("processed %d%%",(i*100/bursts.length)));
						}
						AccelerationBurst b = bursts[i];

						pw.print(""+DateTools.toText(b.m_startTime)+",");
						pw.print(""+DateTools.toText(b.m_endTime)+",");
						
						// Selects the burst that the sample getters read from, so it must come
						// before them.
						bda.setBurstNo(i);
						//compute the static part of acceleration over x, y and z direction.
						//This can be done by computing the average for each direction over the whole burst. 
						double xsum = 0;
						double ysum = 0;
						double zsum = 0;
						for(int j = 0; j < b.m_numSamples; j++){
							xsum += bda.getSampleX(j);
							ysum += bda.getSampleY(j);
							zsum += bda.getSampleZ(j);
						}
						double scale = 1.0/b.m_numSamples;
						double xavg = xsum * scale;
						double yavg = ysum * scale;
						double zavg = zsum * scale;
						pw.print(xavg);
						pw.print(",");
						pw.print(yavg);
						pw.print(",");
						pw.print(zavg);
						pw.print(",");
						
						// ODBA is the sum, not the mean, of absolute deviations over all samples
						// and all three axes. Example: x = (1, 3), y = (0, 0), z = (2, 4) gives
						// averages 2, 0, 3 and odba 1+1+0+0+1+1 = 4.
						double odba = 0;
						for(int j = 0; j < b.m_numSamples; j++){
							odba += Math.abs(bda.getSampleX(j) - xavg);
							odba += Math.abs(bda.getSampleY(j) - yavg);
							odba += Math.abs(bda.getSampleZ(j) - zavg);
						}
						pw.print(odba);
						pw.print(eol);
						
						
						count ++;
					}
					pw.close();
					// PrintWriter keeps write errors, such as a full disk, to itself until asked
					if (pw.checkError())
						throw new RuntimeException("Writing " + exportFile + " failed");
					return null;
				}};
			BackgroundJob.execute(appFrame, new BackgroundJob() {

				@Override
				public void run() {			
					updateInfoText("exporting odba data...");
					pj.setParentJob(this);
					pj.run();
				}

				@Override
				public void done() {	
					System.out.println("done!");
					if (!isAbortRequested()) {
						pw.close();
						GuiTools_old.showInfoDialog(appFrame, "CSV Export", "ODBA data was exported to:\n" + exportFile.getAbsolutePath());
					} else {
						if (exportFile.exists())
							exportFile.delete();
					}
				}
			});


		}catch(Throwable t){
			ExceptionDialog.showDialog(appFrame, t);
		}
	}
}
