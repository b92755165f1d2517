/*
 * Exports every acceleration sample of the current session to a CSV file that the user picks. run
 * proposes a cleaned file name built from the study and entity, asks for a save location, confirms
 * any overwrite and then calls runBackroundJob. That method opens the writer and writes the header
 * on the calling thread. It then runs a ProgressJob inside a BackgroundJob that writes one row per
 * sample, reports progress and stops on abort. done shows the path on success or deletes the
 * partial file after an abort; getSampleTime supplies each row's interpolated timestamp.
 */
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

public class AccCsvExport
{
    private final Session session;

    private final AppFrame appFrame;

    /**
     * Reused on every run, so the chooser keeps the folder last browsed to.
     */
    private final JFileChooser fileChooser;

    public AccCsvExport(Session session, AppFrame appFrame, JFileChooser fileChooser)
    {
        this.session = session;
        this.appFrame = appFrame;
        this.fileChooser = fileChooser;
    }

    public void run()
    {
        DownloadedMetaData metaData=session.m_sessionFiles.getMetaData();
        // The default name is study-entity-acc.csv, passed through FileUtils.cleanupFilename
        // before being preselected.
        String name =  metaData.dataId.getStudyName() + "-" + metaData.dataId.getEntityNameOrId() + "-acc.csv";
        name = FileUtils.cleanupFilename(name);
        File preselect = new File(name);
        this.fileChooser.setSelectedFile(preselect);
        int ok = this.fileChooser.showSaveDialog(this.appFrame);
        if (ok == JFileChooser.APPROVE_OPTION)
        {
            File exportFile = this.fileChooser.getSelectedFile();
            System.out.println("file: "+exportFile);
            // Guards against an approved dialog that returns no selected file.
            if (exportFile == null)
            {
                return;
            }
            if (exportFile.exists())
            {
                // ok is reused for the confirmation result; anything other than Yes, including
                // closing the prompt, abandons the export.
                ok = GuiTools_old.showConfirmationDialog(this.appFrame, "Warning", "File exists! Overwrite current file?");
                if (ok != JOptionPane.YES_OPTION)
                    return;
            }

            // run background job
            runBackroundJob(exportFile);
        }
    }

    private void runBackroundJob(final File exportFile)
    {
        try
        {
            String eol = System.getProperty("line.separator");

            // Opening here, before any job starts, means a file that cannot be created fails at
            // once into the catch below; the constructor creates or truncates the file.
            final PrintWriter pw = new PrintWriter(exportFile);
            // The header names the seven values printed for each sample below, and every line ends
            // with the platform line separator.
            pw.print("burst,sample,burst-timestamp,sample-timestamp,acceleration-x,acceleration-y,acceleration-z" + eol);

            final ProgressJob<Void> pj = new ProgressJob<Void>()
            {
                @Override
                public Void run()
                {
                    AccelerationBurst[] bursts = session.m_eventSpace.getAccelerationBursts();
                    EventTimeSpace.BurstDataAccess bda = session.m_eventSpace.getBurstDataAccess();
                    int sampleCount = 0;
                    // Abort is checked only between bursts, so an abort still finishes the rows of
                    // the current burst.
                    for(int i = 0; i < bursts.length && !isAbortRequested(); i++)
                    {
                        // Reports progress every 100 bursts, e.g. i 300 of 1000 gives "processed
                        // 30%"; multiplying before the int division keeps small fractions from
                        // becoming 0, and an empty burst array skips the loop, so no division by
                        // zero occurs.
                        if ((i % 100) == 0)
                        {
                            updateProgressInfo(String.format("processed %d%%", 100*i/bursts.length));
                        }

                        AccelerationBurst b = bursts[i];
                        // Points the shared data access at burst i; the getSampleX/Y/Z calls below
                        // read from that burst, so this must come first.
                        bda.setBurstNo(i);
                        // sampleCount is never reset, so the sample column is a running index over
                        // the whole file, while j restarts at 0 in each burst.
                        for (int j = 0; j < b.m_numSamples; j++, sampleCount++)
                        {
                            pw.print(i);
                            pw.print(",");
                            pw.print(sampleCount);
                            pw.print(",");
                            pw.print("" + DateTools.toText(b.m_startTime) + ",");
                            pw.print("" + DateTools.toText(getSampleTime(b, j)) + ",");
                            pw.print(bda.getSampleX(j));
                            pw.print(",");
                            pw.print(bda.getSampleY(j));
                            pw.print(",");
                            pw.print(bda.getSampleZ(j));
                            pw.print(eol);
                        }
                    }
                    // Closing flushes the buffered rows before the error check below.
                    pw.close();
                    // PrintWriter keeps write errors, such as a full disk, to itself until asked
                    if (pw.checkError())
                        throw new RuntimeException("Writing " + exportFile + " failed");
                    return null;
                }
            };
            BackgroundJob.execute(appFrame,new BackgroundJob()
            {
                @Override
                public void run()
                {
                    // pj is linked to this job with setParentJob and then runs on this job's
                    // thread.
                    updateInfoText("Exporting Acceleration Data as CSV...");
                    pj.setParentJob(this);
                    pj.run();
                }

                @Override
                public void done()
                {
                    System.out.println("done!");
                    // On success the path is shown; after an abort the partly written file is
                    // removed so no truncated CSV is left behind.
                    if(!isAbortRequested())
                    {
                        pw.close();
                        GuiTools_old.showInfoDialog(appFrame, "CSV Export", "Acceleration Data was exported to:\n" + exportFile.getAbsolutePath());
                    }
                    else
                    {
                        if (exportFile.exists())
                            exportFile.delete();
                    }
                }
            });
        }
        catch(Throwable t)
        {
            // Reached when the file cannot be opened or the job cannot be started; in that case no
            // export runs.
            ExceptionDialog.showDialog(appFrame, t);
        }
    }

    /**
     * Spreads the samples linearly from start to end time, so the last sample falls on m_endTime; a
     * single sample falls on m_startTime.
     * Example: start 1000 ms, end 3000 ms, 5 samples; sample 2 gives fraq 0.5 and a result of 2000
     * ms.
     */
    long getSampleTime(AccelerationBurst burst, int sample)
    {
        // burst duration in seconds
        double burstDuration = ((double)burst.m_endTime - burst.m_startTime) / 1000.0;
        // Dividing by count minus one puts the last sample on m_endTime; with one or zero samples
        // fraq is 0, which avoids a division by zero.
        double fraq = burst.m_numSamples > 1 ? (double)sample / (burst.m_numSamples - 1L) : 0;
        // Converted back to milliseconds and truncated by the long cast, e.g. start 1000, end
        // 3000, 5 samples, sample 1: 1000 + 0.25*2.0*1000 = 1500.
        return (long)(burst.m_startTime + fraq * burstDuration * 1000.0);
    }
}
