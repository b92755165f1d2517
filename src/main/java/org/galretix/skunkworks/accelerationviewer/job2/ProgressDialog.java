package org.galretix.skunkworks.accelerationviewer.job2;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * a dialog for showing progress
 */
public class ProgressDialog {

    public enum State {
        OK, ABORTED, ERROR
    }

    private ProgressPanel panel;

    private JDialog dialog;

    private State state;

    private List<Throwable> errors;

    private List<String> logLines;

    private Object lock = new Object();

    private IProgress progress;

    /**
     * createProgress() must be called first. This blocks until end() hides the dialog and returns
     * the state end() decided.
     */
    public State show(Frame parent, String title) {
        if (progress == null) {
            throw new IllegalStateException("Call getProgress() first before calling show()");
        }

        // Guarded so that start() polling from the worker thread sees the dialog only after it is
        // fully built.
        synchronized (lock) {
            state = State.OK; /* may become ERROR or ABORTED when the progress ends */
            dialog = new JDialog(parent, true);
            if (title != null) {
                dialog.setTitle(title);
            }
            panel = new ProgressPanel();
            dialog.getContentPane().add(panel);
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
            errors = new ArrayList<Throwable>();
            logLines = new ArrayList<String>();
        }

        /* show the dialog, this is modal and will block until it closes */
        dialog.setVisible(true);

        // Clearing progress allows the next createProgress(); errors and log lines stay readable
        // until the next show().
        progress = null;
        panel = null;
        dialog = null;

        /* state as determined when the progress ended */
        return state;
    }

    /**
     * Each progress handle serves exactly one show(); a second call before show() throws.
     */
    public IProgress createProgress() {
        if (progress != null) {
            throw new IllegalStateException("Allready called getProgress(). Call show() first.");
        }
        progress = new IProgress() {

            boolean started = false;

            @Override
            public void setText(final String text) {
                /* has no effect when not started, dialog is not visible */
                if (!started) {
                    return;
                }

                // The text is logged on the calling thread, while the panel is updated later on
                // the GUI thread.
                logLines.add(text);
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        panel.setText(text);
                    }
                });

            }

            @Override
            public void start() {
                /* do nothing if already started */
                if (started) {
                    return;
                }

                /*
                 * this is called from a background thread while the dialog is shown in the gui thread. so we are waiting (blocking) until the dialog is really visible(!) to avoid
                 * that the dialog get shown with a huge delay after processing already started
                 */
                System.out.println("progress start called...");
                // Polls every 500 ms; start() does not return until show() has made the dialog
                // visible.
                while (true) {
                    System.out.println(" wait until dialog is visible...");
                    synchronized (lock) {
                        if (dialog != null && dialog.isVisible()) {
                            System.out.println("  visible!");
                            break;
                        }
                    }
                    try {
                        // Interruption is ignored and waiting continues.
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                    }
                }

                started = true;
            }

            @Override
            public void end() {
                /* has no effect when not started, dialog is not visible */
                if (!started) {
                    return;
                }

                /* determine if all went ok */
                if (!errors.isEmpty()) {
                    state = State.ERROR;
                }

                /* user aborted? */
                if (isAborted()) {
                    // Checked after errors, so an abort overrides ERROR.
                    state = State.ABORTED;
                }

                /* hide the dialog, must be run in gui thread */
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // Hiding the modal dialog makes show() return.
                        dialog.setVisible(false);

                    }
                });
            }

            @Override
            public boolean isAborted() {
                /* does not matter, dialog is not visible */
                if (!started) {
                    return false;
                }

                return panel.isAborted();
            }

            @Override
            public void setError(Throwable t) {
                /* does not matter, dialog is not visible */
                if (!started) {
                    return;
                }

                // A null throwable is logged as "null" and still counts as an error.
                logLines.add("setError: " + (t != null ? t.toString() : "null"));
                errors.add(t);
            }
        };
        return progress;
    }

    public List<Throwable> getErrors() {
        return errors;
    }

    public List<String> getLogLines() {
        return logLines;
    }
}
