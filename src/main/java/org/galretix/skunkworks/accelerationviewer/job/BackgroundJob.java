/*
 * Runs a subclass's run() on a SwingWorker thread while a modal progress dialog is shown, then
 * calls the subclass's done() on the GUI thread. The job and its dialog share one abort flag: the
 * dialog's Abort button or close button sets it, and run() polls isAbortRequested() to stop early.
 * execute() hands the dialog to the job before the worker starts, so text updates made inside
 * run() reach it. main is a demo job that counts to ten.
 */
package org.galretix.skunkworks.accelerationviewer.job;

import de.dev3dyne.skunkworks.shared.utils.StdUtils;
import org.galretix.skunkworks.accelerationviewer.ExceptionDialog;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

/**
 * generic background job class that shows a progress dialog with the option to abort
 */
public abstract class BackgroundJob {

    /**
     * Null until execute() sets it, so the update methods do nothing on a job that was never
     * executed.
     */
    private BackgroundJobProgressDialog progress;

    /**
     * Volatile because it is written on the GUI thread (Abort button, window close, failed run)
     * and read by run() on the worker thread.
     */
    private volatile boolean abortRequested = false;

    /**
     * Runs on the worker thread; it has to poll isAbortRequested() itself for an abort to take
     * effect.
     */
    public abstract void run();

    /**
     * Called on the GUI thread after run() has returned or thrown.
     */
    public abstract void done();

    /**
     * May be called from run(), because the dialog posts each update to the GUI thread.
     */
    protected final void updateInfoText(String text) {
        if (progress != null) {
            progress.setInfoText(text);
        }
    }

    protected final void updateProgressText(String text) {
        if (progress != null) {
            progress.setProgressText(text);
        }
    }

    private final void setProgress(BackgroundJobProgressDialog progress) {
        this.progress = progress;
    }

    public final BackgroundJobProgressDialog getProgress() {
        return progress;
    }

    protected final boolean isAbortRequested() {
        return abortRequested;
    }

    /**
     * Package-private so only the dialog and execute() can set it; nothing clears it again.
     */
    final void requestAbort() {
        abortRequested = true;
    }

    /**
     * start new background job, runs in separate thread and will show progress dialog with option to stop
     */
    public static void execute(Frame parent, final BackgroundJob job) {
        // The job is passed in so the dialog's Abort button and close button can reach it.
        final BackgroundJobProgressDialog progress = new BackgroundJobProgressDialog(parent, true, job);
        // Must happen before the worker starts, or updates made early in run() would find no
        // dialog.
        job.setProgress(progress);
        // Only queues the show, so execute() is not held up by the modal dialog.
        progress.start();

        SwingWorker worker = new SwingWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                job.run();
                return null;
            }

            @Override
            protected void done() {
                // Runs on the GUI thread once run() has returned; the dialog is hidden before the
                // job's own done() is called. A run that threw is shown and then ends as aborted.
                progress.stop();
                try {
                    get();
                } catch (Exception e) {
                    job.requestAbort();
                    // get() wraps an exception from run() in an ExecutionException, so its cause
                    // is what gets shown.
                    ExceptionDialog.showDialog(parent, e.getCause() != null ? e.getCause() : e);
                }
                job.done();
            }

        };
        // execute() returns without waiting for run() to finish.
        worker.execute();
    }

    public static void main(String[] args) {
        BackgroundJob job = new BackgroundJob() {

            @Override
            public void run() {
                System.out.println("BackgroundJob.run: start");
                updateInfoText("processing...");
                for (int i = 0; i < 10; i++) {
                    // Checked once per step, so an abort ends the loop at the start of the next
                    // step.
                    if (isAbortRequested()) {
                        break;
                    }
                    System.out.println("BackgroundJob.run: " + i);
                    updateProgressText("processed: " + i);
                    StdUtils.sleep(1000);
                }
                System.out.println("BackgroundJob.run: end, " + isAbortRequested());
            }

            @Override
            public void done() {
                System.out.println("BackgroundJob.run: done");
            }

        };

        JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(800, 600);
        f.setVisible(true);

        System.out.println("before execute");
        BackgroundJob.execute(f, job);
        System.out.println("after execute");
    }

}
