/*
 * Finds downloaded data sets whose annotations exist only in file format 1 and, once the user
 * agrees, rewrites them in format 2. convertAnnotationFiles starts a scan task on its own thread
 * and waits on a modal ProgressDialog until that task ends. If the scan found anything and the
 * user chooses Convert Now, the collected list drives a second task, shown by the same dialog
 * through a fresh progress. Each task reports through its IProgress: start, text updates, any
 * Throwable as an error, then end. An abort or error in either phase shows a dialog and stops the
 * whole process.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.DownloadedFiles.Entry;
import org.galretix.skunkworks.accelerationviewer.EventTimeSpaceUtil.DummyDownloadProgressDialog;
import org.galretix.skunkworks.accelerationviewer.job2.IProgress;
import org.galretix.skunkworks.accelerationviewer.job2.ProgressDialog;
import org.galretix.skunkworks.accelerationviewer.job2.ProgressDialog.State;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationFileReader;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationFileWriter;
import org.galretix.skunkworks.accelerationviewer.model.BurstAnnotation;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public class ConvertAnnotationFiles
{
	// **********************************************************************************************************************
	// *** META DATA SCAN TASK 
	// **********************************************************************************************************************

	/**
	 * task that searches for Annotation Files and check which ones can be converted from Annotation File format 1 to Annotation File format 2
	 *
	 */
	private static class ScanForOldAnnotationFilesTask implements Runnable
	{
		private final App app;
		private IProgress progress;
		/**
		 * Stays null until the scan loop exits, whether it ran to the end or was aborted; an
		 * exception before that point leaves it null.
		 */
		private List<Entry> convertList;

		public ScanForOldAnnotationFilesTask(App app, IProgress progress)
		{
			this.app = app;
			this.progress = progress;
		}

		@Override
		public void run()
		{
			progress.start();
			progress.setText("Scan for Annotation files");
			try
			{
				DownloadedFiles downloadedFiles = new DownloadedFiles(app.m_config.getDownloadDirectory());
				downloadedFiles.scanDownloadedMetaData();
				List<Entry> tmpConvertList = new ArrayList<>();
				for (Entry e : downloadedFiles.m_entries)
				{
					if (progress.isAborted()) break;
					progress.setText("check "+e.accFile);

					// An entry qualifies only when its acceleration file and old annotation file
					// exist and no format-2 file exists yet, so entries that were already
					// converted drop out of later scans.
					if (e.getAccFile().exists() && e.getAnnotationFile().exists() && !e.getAnnotation2File().exists())
					{
						tmpConvertList.add(e);
						progress.setText(" ==> needs upgrade");
					}

					// Pauses 10 ms per entry, so scanning 200 entries takes at least 2 seconds; an
					// interrupt is swallowed and the scan goes on.
					try { Thread.sleep(10); } catch (InterruptedException e1) {}
				}
				// Assigned only after the loop, so an aborted scan still yields the entries found
				// up to that point.
				convertList = tmpConvertList;
			} catch (Throwable t)
			{
				// Any Throwable goes to the progress instead of ending the thread, and end is
				// still called after it.
				progress.setError(t);
			}
			progress.end();
		}

		public List<Entry> getConvertList()
		{
			return convertList;
		}
	}

	// **********************************************************************************************************************
	// *** CONVERT OLD ANNOTATION FILES TO NEW FORMAT TASK 
	// **********************************************************************************************************************

	/**
	 * task that converts Annotation File format 1 to format 2
	 *
	 */
	private static class ConvertOldAnnotationFilesTask implements Runnable
	{
		private final App app;
		private IProgress progress;
		private final List<Entry> convertList;

		public ConvertOldAnnotationFilesTask(App app, IProgress progress, List<Entry> convertList)
		{
			this.app = app;
			this.progress = progress;
			this.convertList = convertList;
		}

		@Override
		public void run()
		{
			progress.start();
			progress.setText("Convert Annotation files");
			try
			{
				for (Entry e : convertList)
				{
					if (progress.isAborted()) break;

					progress.setText("convert "+e.accFile);

					// An entry that cannot be loaded ends the task, and with it the progress. Later
					// entries stay unconverted and are found again by the next scan.
					ISessionFiles sessionFiles = app.getSessionFiles(e);
					if (!sessionFiles.loadable())
					{
						GuiTools_old.showErrorDialog(app.m_mainFrame, "The data of the selected tag is incomplete!");
						break;
					}

					progress.setText(" loading...");
					// The whole event space is loaded so that the burst indices in the annotations
					// can be resolved to burst start times; a DummyDownloadProgressDialog takes
					// the place of a visible download dialog.
					EventTimeSpace eventSpace = Session.openEventTimeSpace(sessionFiles, new DummyDownloadProgressDialog());

					progress.setText(" converting...");
					{
						// The format-1 file is copied next to itself before parsing, with
						// .format1.bak appended to its full name; copyFile overwrites a backup
						// left by an earlier run.
						File annotationFileBak = new File(sessionFiles.getAnnotationFile().getPath()+".format1.bak");
						FileUtils.copyFile(sessionFiles.getAnnotationFile(), annotationFileBak);
						AnnotationFileReader reader = new AnnotationFileReader();

						reader.parse(sessionFiles.getAnnotationFile(), eventSpace.m_burstAnnotations);
						for (BurstAnnotation a : eventSpace.m_burstAnnotations)
						{
							// Format 1 stores burst indices. Where an index is set (>= 0) and its
							// time is still -1, the time is taken from the burst with that index;
							// for example, start index 3 takes burst 3's m_startTime. An index
							// with no matching burst keeps -1.
							if (a.getStartBurstIndex()>=0 && a.startBurstStartTime==-1)
							{
								AccelerationBurst b = eventSpace.getAccelerationBurstByIndex(a.getStartBurstIndex());
								if (b!=null) a.startBurstStartTime = b.m_startTime;
							}
							if (a.getEndBurstIndex()>=0 && a.endBurstStartTime==-1)
							{
								AccelerationBurst b = eventSpace.getAccelerationBurstByIndex(a.getEndBurstIndex());
								if (b!=null) a.endBurstStartTime = b.m_startTime;
							}
						}
					}

					progress.setText(" saving...");
					{
						AnnotationFileWriter writer = new AnnotationFileWriter();
						// The new file is first written under a .tmp name and then moved into
						// place, so the format-2 file only appears once it is complete. This
						// matters because the scan treats any existing format-2 file as converted.
						// moveFile throws if the target already exists, and the catch below then
						// ends the task.
						File annotation2FileTmp = new File(sessionFiles.getAnnotation2File().getPath()+".tmp");
						writer.save(eventSpace.m_burstAnnotations, annotation2FileTmp);
						File annotation2File = sessionFiles.getAnnotation2File();
						FileUtils.moveFile(annotation2FileTmp, annotation2File);
					}

					// Waits 500 ms after each converted file; an interrupt is ignored.
					try { Thread.sleep(500); } catch (InterruptedException e1) {}
				}
			} catch (Throwable t)
			{
				progress.setError(t);
			}
			progress.end();
		}
	}

	// **********************************************************************************************************************
	// *** CONVERT OLD ANNOTATION FILES TO NEW FORMAT 
	// **********************************************************************************************************************

	/**
	 * convert old annotation files (file format 1) to new annotation files (file format 2)
	 */
	public static void convertAnnotationFiles(App app)
	{
		// One dialog serves both phases, and each phase gets its own progress from createProgress.
		ProgressDialog pd = new ProgressDialog();
		ScanForOldAnnotationFilesTask scanTask = new ScanForOldAnnotationFilesTask(app, pd.createProgress());
		new Thread(scanTask).start();
		// show returns only when the dialog closes, and reports the state the scan task left it
		// in.
		State pdok = pd.show(app.getMainFrame(), "Search for old Annotation Files");
		if (pdok==State.ABORTED)
		{
			GuiTools_old.showErrorDialog(app.getMainFrame(), "aborted!");
			return;
		}
		else if (pdok==State.ERROR)
		{
			GuiTools_old.showErrorDialog(app.getMainFrame(), "error!");
			ExceptionDialog.showDialog(app.getMainFrame(), pd.getLogLines(), pd.getErrors());
			return;
		}

		List<Entry> convertList = scanTask.getConvertList();
		// When nothing needs converting, the method ends without asking the user anything.
		if (convertList.size() == 0) return;

		int ok = GuiTools_old.showConfirmationDialog(app.getMainFrame(), "Convert old Annotation files", "The file format of annotation files changed with this release of the Acceleration Viewer.\nOld annotation files need to be converted before you can view or edit them.\n\nThere are "
				+ convertList.size() + " annotation files in your galretix download directory.\nThese files need to be converted to the new version.\n\nYou can convert these files now or later.",
				"Convert Now",
				"Convert Later");
		// Any answer other than 0, the first button, counts as Convert Later.
		if (ok != 0) return; // Convert Later
		
		ConvertOldAnnotationFilesTask convertTask = new ConvertOldAnnotationFilesTask(app, pd.createProgress(), convertList);
		new Thread(convertTask).start();
		pdok = pd.show(app.getMainFrame(), "Convert old Annotation Files");
		if (pdok==State.ABORTED)
		{
			GuiTools_old.showErrorDialog(app.getMainFrame(), "aborted!");
			return;
		}
		else if (pdok==State.ERROR)
		{
			GuiTools_old.showErrorDialog(app.getMainFrame(), "error!");
			ExceptionDialog.showDialog(app.getMainFrame(), pd.getLogLines(), pd.getErrors());
			return;
		}
		GuiTools_old.showInfoDialog(app.getMainFrame(), "Converted old Annotation Files", "Your old annotation files were successfully converted to the new format.");
	}
}
