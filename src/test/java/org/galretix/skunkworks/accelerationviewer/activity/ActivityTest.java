/*
 * Checks the activity curve of a loaded session by running the calculate-activity job directly, on
 * TwoKinds data or on a single hand-written burst. Each test checks the resulting step count,
 * values, maximum and GPS assignment. The last test builds an ActivityPanel, waits for its first
 * result, clears it and presses Update, then polls the panel's calculatedActivity field for the
 * new result.
 */
package org.galretix.skunkworks.accelerationviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.App;
import org.galretix.skunkworks.accelerationviewer.TestData;
import org.galretix.skunkworks.accelerationviewer.cluster.TwoKinds;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // J14
    @Test
    public void activityIsTheMeanStepOfEachSixMinutes() throws Exception {
        EventTimeSpace ets = TwoKinds.open(new App(new String[0]), tmp.getRoot(), false).m_eventSpace;
        EventTimeSpace.Activity activity = ets.createCalculateActivityJob().run();
        // one UTC day of six minute steps, a burst in every fifth
        assertEquals(240, activity.num);
        assertEquals(240, activity.values.size());
        // Step 1 holds no burst; with a delta of 0 this accepts zero of either sign.
        assertEquals(-0.0, activity.values.get(1), 0);
        // Step 0 holds burst 0, a slow swinging one; step 20 holds burst 4, the first shaking one.
        double slow = activity.values.get(0);
        double fast = activity.values.get(4 * 5);
        assertTrue(slow > 0 && fast > 2 * slow);
        // The maximum must be the largest step value.
        assertEquals(java.util.Collections.max(activity.values), activity.maxActivity, 0);
        // the fix of 00:03 falls into the first step
        assertEquals(1, activity.gpsEvents.get(0).size());
    }

    // J14: a step that holds a single sample of a burst has no activity, and the maximum is the
    // other steps'
    @Test
    public void aSingleSampleInAStepHasNoActivity() throws Exception {
        File dir = TestData.writeDownload(tmp.getRoot());
        StringBuilder raw = new StringBuilder();
        for (int s = 0; s < 40; s++) {
            // x swings by 400 either side of 2048.
            raw.append(s == 0 ? "" : " ").append(s % 2 == 0 ? 2448 : 1648).append(" 2048 2500");
        }
        // The burst starts 50 ms before the first step ends, so at 20 Hz only its first sample
        // falls into step 0 and the other 39 fall into step 1.
        FileUtils.writeStringToFile(new File(dir, "acc.csv"), "eobs_start_timestamp,eobs_acceleration_axes,eobs_acceleration_sampling_frequency_per_axis,"
                + "eobs_accelerations_raw\n2026-06-01 00:05:59.950,XYZ,20.0," + raw + "\n", StandardCharsets.UTF_8);
        EventTimeSpace.Activity activity = TestData.openFirstEntry(new App(new String[0]), tmp.getRoot()).m_eventSpace.createCalculateActivityJob().run();
        assertEquals(0, activity.values.get(0), 0);
        assertTrue(activity.values.get(1) > 0);
        assertEquals(activity.values.get(1), activity.maxActivity, 0);
    }

    // J14: Update in the activity plot calculates the activity again
    @Test
    public void updateCalculatesAgain() throws Exception {
        App app = new App(new String[0]);
        TwoKinds.open(app, tmp.getRoot(), false);
        JFrame frame = new JFrame();
        ActivityPanel panel = new ActivityPanel(app, frame);
        waitForActivity(panel);
        // Clearing the field makes the next wait see only the result that Update produces.
        panel.calculatedActivity = null;
        TestData.find(panel, JButton.class, "Update").doClick();
        waitForActivity(panel);
        assertEquals(240, panel.calculatedActivity.num);
        frame.dispose();
    }

    /**
     * Polls every 20 ms for up to 250 rounds, about five seconds, and returns without failing; the
     * caller's assertions then catch a missing result.
     */
    private static void waitForActivity(ActivityPanel panel) throws Exception {
        for (int i = 0; i < 250 && panel.calculatedActivity == null; i++) {
            Thread.sleep(20);
        }
    }
}
