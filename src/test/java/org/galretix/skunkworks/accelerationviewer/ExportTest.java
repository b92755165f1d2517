/*
 * Checks the CSV exports and the chart image against sessions built from download directories
 * written into a per-test temporary folder. The heart-rate export and the image save are driven
 * directly: the heart-rate job by calling run, and the image save through a chooser subclass that
 * never shows a dialog. The acceleration and ODBA exports go through the File menu of a visible
 * main frame. Background watchers from TestData.answerDialog are started before the click and then
 * answer the Save chooser and the closing dialog on the event thread. The test waits on a blocking
 * queue for the captured message before it reads the written file.
 */
package org.galretix.skunkworks.accelerationviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.chart.ChartPanel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The exports and the chart image, through their own classes as far as they run without dialogs.
 */
public class ExportTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the fixed file names used
     * below never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A tag sampled at 56.23 Hz whose x axis carries one spike per heart beat, 60 to 110 beats a
     * minute over six bursts of ten seconds.
     */
    private Session openHeartData() throws Exception {
        File downloadDir = tmp.newFolder("galretix_downloads");
        // The study and tag ids in this path match those in the metadata.xml written below.
        File dir = new File(downloadDir, "study-1/tag-8");
        dir.mkdirs();
        StringBuilder acc = new StringBuilder("eobs_start_timestamp,eobs_acceleration_axes,eobs_acceleration_sampling_frequency_per_axis,eobs_accelerations_raw\n");
        for (int i = 0; i < 6; i++) {
            // Samples between beats: 56.23 samples a second times 60 gives 3373.8 a minute,
            // divided by the rate, so 56.23 at 60 beats and about 30.67 at 110.
            double period = 56.23 * 60 / (60 + 10 * i);
            StringBuilder raw = new StringBuilder();
            // 562 samples at 56.23 Hz cover just under ten seconds.
            for (int s = 0; s < 562; s++) {
                // For a period above one sample, s % period < 1 holds for exactly the first sample
                // at or after each multiple of the period, so x is 3000 once a beat and 2000
                // otherwise. For period 56.23 those are samples 0, 57 (remainder 0.77) and 113
                // (remainder 0.54).
                raw.append(s == 0 ? "" : " ").append(s % period < 1 ? 3000 : 2000).append(" 2048 2048");
            }
            // Bursts start ten minutes (600000 ms) apart, counting from TestData.START.
            acc.append(DateTools.toText(TestData.START + i * 600000L)).append(",XYZ,56.23,").append(raw).append('\n');
        }
        FileUtils.writeStringToFile(new File(dir, "acc.csv"), acc.toString(), StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "metadata.xml"),
                "<metadata><study id=\"1\" name=\"Storks\"><tag id=\"8\" name=\"heart\"/></study></metadata>", StandardCharsets.UTF_8);
        return TestData.openFirstEntry(new App(new String[0]), downloadDir);
    }

    // J11
    @Test
    public void heartRateCsvShowsTheBeatsPerMinute() throws Exception {
        Session session = openHeartData();
        File csv = tmp.newFile("heartrate.csv");
        // The job runs synchronously on the test thread, so the file is read as soon as run
        // returns.
        new HeartRateExport.ExportProgressJob(session, csv).run();
        List<String> lines = FileUtils.readLines(csv, StandardCharsets.UTF_8);
        assertEquals("burst-start-timestamp, burst-index, beats-per-minute, beat-count, average-beat-interval, stdev-beat-interval, percent-stdev-beat-interval",
                lines.get(0));
        // One header line and one row per burst.
        assertEquals(7, lines.size());
        for (int i = 0; i < 6; i++) {
            String[] row = lines.get(i + 1).split(", ");
            // Column 2 must be the burst's rate within half a beat, for example 80 for the third
            // burst.
            assertEquals(60 + 10 * i, Double.parseDouble(row[2]), 0.5);
            // one beat a period in 562 samples, counting from sample 0
            assertEquals((int) Math.ceil(562 / (56.23 * 60 / (60 + 10 * i))), Integer.parseInt(row[3]), 1);
        }
        // a file that cannot be written fails the job, which reports it
        try {
            // The directory missing does not exist under the temporary root, so the file cannot be
            // created.
            new HeartRateExport.ExportProgressJob(session, new File(tmp.getRoot(), "missing/heartrate.csv")).run();
            // Reached only if run returned without throwing.
            fail();
        } catch (RuntimeException expected) {
        }
    }

    // J12
    @Test
    public void chartImageIsSavedAsPng() throws Exception {
        // writeDownload returns the tag directory, and two getParentFile calls climb back to the
        // download root that openFirstEntry scans.
        Session session = TestData.openFirstEntry(new App(new String[0]), TestData.writeDownload(tmp.newFolder("dl")).getParentFile().getParentFile());
        ChartPanel panel = session.getPaintPanel();
        // The image read back from png must match this size.
        panel.setSize(800, 300);
        final File png = new File(tmp.getRoot(), "chart.png");
        // Overriding both methods makes the chooser report approval at once and hand back png, so
        // no dialog opens.
        JFileChooser chooser = new JFileChooser() {
            @Override
            public int showSaveDialog(Component parent) {
                return APPROVE_OPTION;
            }

            @Override
            public File getSelectedFile() {
                return png;
            }
        };
        ImageSaveUtils.showSaveDialog(null, chooser, null, panel.paintImage());
        assertEquals(800, ImageIO.read(png).getWidth());
        assertEquals(300, ImageIO.read(png).getHeight());
    }

    /**
     * Runs the File menu item on the test data in the main window, answers the file chooser with
     * the file and waits for the export's closing message.
     */
    private List<String> export(String item, String fileName) throws Exception {
        App app = new App(new String[0]);
        app.createMainFrame();
        app.m_mainFrame.setVisible(true);
        TestData.openFirstEntry(app, TestData.writeDownload(tmp.newFolder("dl")).getParentFile().getParentFile());
        final File csv = new File(tmp.getRoot(), fileName);
        // Capacity one: the closing dialog's message is the only entry, and poll below waits for
        // it.
        final BlockingQueue<Object> message = new ArrayBlockingQueue<>(1);
        // Both watchers start before the menu click, because the click may block in the modal Save
        // chooser. Each watcher looks for its dialog every 25 ms for about ten seconds.
        TestData.answerDialog("Save", dialog -> {
            JFileChooser chooser = TestData.find(dialog, JFileChooser.class, null);
            chooser.setSelectedFile(csv);
            // Accepts the selection as pressing Save would.
            chooser.approveSelection();
        });
        TestData.answerDialog("CSV Export", dialog -> {
            // The message is taken before OK closes the dialog.
            message.add(TestData.find(dialog, JOptionPane.class, null).getMessage());
            TestData.find(dialog, JButton.class, "OK").doClick();
        });
        TestData.menuItem(app.m_mainFrame.getFileMenu(), item).doClick();
        // poll returns null after 20 seconds, and String.valueOf turns that into the text null, so
        // a missing message fails the assertion instead of throwing. The message must end with the
        // exported file's absolute path.
        assertTrue(String.valueOf(message.poll(20, TimeUnit.SECONDS)).endsWith(csv.getAbsolutePath()));
        app.m_mainFrame.dispose();
        return FileUtils.readLines(csv, StandardCharsets.UTF_8);
    }

    // J9: a row for each sample of each burst, the sample times spread over the burst
    @Test
    public void accelerationCsvHasARowPerSample() throws Exception {
        // BURSTS is 2 * 24 * 6 = 288 bursts of 40 samples, so 11521 lines with the header.
        List<String> lines = export("Export Acceleration CSV...", "acc-export.csv");
        assertEquals(1 + 40 * TestData.BURSTS, lines.size());
        // Columns are burst index, running sample index, burst start, sample time and x, y, z. The
        // first burst falls at night, so x swings by 40 around 2048, giving 2088 on even samples.
        assertEquals("0,0,2026-06-01 00:00:00.000,2026-06-01 00:00:00.000,2088.0,2048.0,2500.0", lines.get(1));
        // The 40th sample at 20 Hz lands 2 seconds after the start, not 1.95, since the samples
        // are spread over the whole burst; odd samples give x 2008.
        assertEquals("0,39,2026-06-01 00:00:00.000,2026-06-01 00:00:02.000,2008.0,2048.0,2500.0", lines.get(40));
        // The sample index keeps counting across bursts, and the second burst starts ten minutes
        // later.
        assertEquals("1,40,2026-06-01 00:10:00.000,2026-06-01 00:10:00.000,2088.0,2048.0,2500.0", lines.get(41));
    }

    // J9: a write error, here a full disk, shows the error report and removes the file, and
    // reports no export
    @Test
    public void accelerationCsvOnAFullDiskIsReported() throws Exception {
        App app = new App(new String[0]);
        app.createMainFrame();
        app.m_mainFrame.setVisible(true);
        TestData.openFirstEntry(app, TestData.writeDownload(tmp.newFolder("dl")).getParentFile().getParentFile());
        final File full = new File(tmp.getRoot(), "full.csv");
        // Writes to /dev/full fail with no space left on the device, and the link sends the
        // export's writes there.
        Files.createSymbolicLink(full.toPath(), Paths.get("/dev/full"));
        final BlockingQueue<String> message = new ArrayBlockingQueue<>(2);
        TestData.answerDialog("Save", dialog -> {
            TestData.find(dialog, JFileChooser.class, null).setSelectedFile(full);
            TestData.find(dialog, JFileChooser.class, null).approveSelection();
        });
        TestData.answerDialog("Warning", dialog -> TestData.find(dialog, JButton.class, "OK").doClick());
        // The error report's button reads Ok, and find compares button text exactly, so OK would
        // not match.
        TestData.answerDialog("Bug!", dialog -> {
            message.add(TestData.find(dialog, JTextPane.class, null).getText());
            TestData.find(dialog, JButton.class, "Ok").doClick();
        });
        TestData.menuItem(app.m_mainFrame.getFileMenu(), "Export Acceleration CSV...").doClick();
        String text = message.poll(20, TimeUnit.SECONDS);
        // Passing the text as the assertion message shows the whole report on failure.
        assertTrue(text, text.contains("Writing " + full + " failed"));
        // The file may be removed after the report shows, so this waits up to 100 times 20 ms.
        // NOFOLLOW_LINKS tests the link itself, since following it would find /dev/full, which
        // always exists.
        for (int i = 0; i < 100 && Files.exists(full.toPath(), LinkOption.NOFOLLOW_LINKS); i++) {
            Thread.sleep(20);
        }
        assertFalse(Files.exists(full.toPath(), LinkOption.NOFOLLOW_LINKS));
        app.m_mainFrame.dispose();
    }

    // J10: a row for each burst, the strong bursts of the day with a higher ODBA than the calm ones
    @Test
    public void odbaCsvHasARowPerBurst() throws Exception {
        // One row per burst plus the header.
        List<String> lines = export("Export ODBA CSV...", "odba.csv");
        assertEquals(1 + TestData.BURSTS, lines.size());
        // Row 1 + 12 is burst 12, two hours in, with amplitude 40; row 1 + 72 is burst 72, twelve
        // hours in, with amplitude 400. Column 5 holds the compared value.
        double night = Double.parseDouble(lines.get(1 + 12).split(",")[5]);
        double day = Double.parseDouble(lines.get(1 + 72).split(",")[5]);
        // A swing ten times larger must give more than five times the value.
        assertTrue(night + " " + day, day > 5 * night);
    }
}
