/*
 * Exercises BackgroundJob and its progress dialog. The first test captures System.out and sets up
 * an answer that presses Abort in the dialog titled Progress. It then runs main, waits up to about
 * 5 s for the line ending in done, and requires start, then end with true, then done, in that
 * order. The second test starts, stops and restarts a dialog around a job that does nothing, and
 * needs the dialog to be showing again.
 */
package org.galretix.skunkworks.accelerationviewer.job;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.galretix.skunkworks.accelerationviewer.TestData;
import org.junit.Test;

public class BackgroundJobTest {
    // J22: the demo of main runs its job behind the progress dialog, whose Abort ends the job
    // early, and done follows run
    @Test
    public void mainRunsTheJobBehindItsProgressDialog() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Set up before main is called, so it is in place for the Progress dialog that main opens.
        TestData.answerDialog("Progress", dialog -> TestData.find(dialog, JButton.class, "Abort").doClick());
        // The finally puts the real System.out back even if main throws.
        try {
            BackgroundJob.main(new String[0]);
            // Polls up to 100 times at 50 ms, about 5 s, because main may return before the job
            // prints done.
            for (int i = 0; i < 100 && !printed.toString().contains("BackgroundJob.run: done"); i++) {
                Thread.sleep(50);
            }
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        int start = text.indexOf("BackgroundJob.run: start");
        int end = text.indexOf("BackgroundJob.run: end, true");
        // The captured text is the failure message, so a failed run shows what was printed.
        assertTrue(text, start >= 0 && end > start && text.indexOf("BackgroundJob.run: done") > end);
        // Disposes every frame that main left open, so no window outlives the test.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    // J22: a dialog stopped in one run shows again in the next
    @Test
    public void progressDialogShowsAgainAfterAStop() throws Exception {
        BackgroundJob job = new BackgroundJob() {
            public void run() {
            }

            public void done() {
            }
        };
        JFrame frame = new JFrame();
        frame.setVisible(true);
        BackgroundJobProgressDialog dialog = new BackgroundJobProgressDialog(frame, true, job);
        dialog.start();
        dialog.stop();
        // An empty invokeAndWait returns only after every event queued before it has run, so
        // anything stop queued on the event thread is finished before the second start.
        SwingUtilities.invokeAndWait(() -> {
        });
        dialog.start();
        // Polls up to 100 times at 20 ms, because the dialog may become visible only some time
        // after start returns.
        for (int i = 0; i < 100 && !dialog.isShowing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(dialog.isShowing());
        dialog.stop();
        frame.dispose();
    }
}
