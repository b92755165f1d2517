/*
 * Builds the session that the cluster and activity tests share. It writes TestData's download,
 * replaces acc.csv with 32 sine-shaped bursts half an hour apart, opens the entry, sizes the chart
 * and selects bursts with a synthetic shift-drag. shaking tells a burst's kind from its index, so
 * tests can check which bursts belong together.
 */
package org.galretix.skunkworks.accelerationviewer.cluster;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.App;
import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.galretix.skunkworks.accelerationviewer.Session;
import org.galretix.skunkworks.accelerationviewer.TestData;
import org.galretix.skunkworks.accelerationviewer.chart.ChartPanel;

/**
 * A session of 32 bursts of two kinds, half an hour apart: slow swinging (even blocks of four
 * bursts) and fast shaking (odd blocks), with bursts 2..29 selected in the chart.
 */
public class TwoKinds {
    /**
     * Blocks of four: bursts 0 to 3 swing, 4 to 7 shake, and so on; burst 13 gives 13 / 4 = 3,
     * which is odd, so it shakes.
     */
    public static boolean shaking(int burst) {
        return burst / 4 % 2 == 1;
    }

    /** with oneKind all bursts are the same fast shaking */
    public static Session open(App app, File downloadDir, boolean oneKind) throws Exception {
        File dir = TestData.writeDownload(downloadDir);
        StringBuilder acc = new StringBuilder("eobs_start_timestamp,eobs_acceleration_axes,eobs_acceleration_sampling_frequency_per_axis,eobs_accelerations_raw\n");
        for (int i = 0; i < 32; i++) {
            // Radians per sample: 2.5 shakes fast, 0.3 swings slowly.
            double f = shaking(i) || oneKind ? 2.5 : 0.3;
            StringBuilder raw = new StringBuilder();
            for (int s = 0; s < 40; s++) {
                // The axes swing by 900, 700 and 600 around 2048, at the base rate and at 0.9 and
                // 1.1 times it. Adding i shifts only the x phase, so bursts of one kind still
                // differ, while with oneKind all bursts are identical.
                raw.append(s == 0 ? "" : " ").append(2048 + (int) (900 * Math.sin(s * f + (oneKind ? 0 : i)))).append(' ')
                        .append(2048 + (int) (700 * Math.cos(s * f * 0.9))).append(' ').append(2048 + (int) (600 * Math.sin(s * f * 1.1)));
            }
            // 1800000 ms is half an hour between burst starts.
            acc.append(DateTools.toText(TestData.START + i * 1800000L)).append(",XYZ,20.0,").append(raw).append('\n');
        }
        FileUtils.writeStringToFile(new File(dir, "acc.csv"), acc.toString(), StandardCharsets.UTF_8);
        Session session = TestData.openFirstEntry(app, downloadDir);
        // shift-drag over bursts 2..29 of the chart, 1280 samples on 1280 px
        ChartPanel chart = session.getPaintPanel();
        chart.setSize(1280, 300);
        // Delivers the resize event to the chart's listeners at once, before the drag, rather than
        // through the event queue.
        chart.dispatchEvent(new java.awt.event.ComponentEvent(chart, java.awt.event.ComponentEvent.COMPONENT_RESIZED));
        // 32 bursts of 40 samples give 1280 samples, one a pixel. The drag touches only sample 79,
        // the last of burst 1, and sample 1200, the first of burst 30.
        drag(chart, InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK, 79, 1200);
        return session;
    }

    /**
     * Each event goes straight to the component's listeners, in order: press, a one-pixel drag, a
     * drag to x2, then release, all at y 100 with the given modifiers.
     */
    public static void drag(JComponent c, int mods, int x1, int x2) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mods, x1, 100, 1, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, mods, x1 + 1, 100, 1, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, mods, x2, 100, 1, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, mods, x2, 100, 1, false));
    }
}
