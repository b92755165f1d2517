/*
 * Checks the MDS clustering on TwoKinds data and the spectra that burst preprocessing produces.
 * The first test runs the panel for a fixed time and stops it. It then compares the largest
 * distance between bursts of one kind with the smallest distance between bursts of different
 * kinds, in both the distance matrix and the scatter-plot coordinates. The second test feeds a
 * single burst with a swinging x axis and flat y and z straight to BurstPreprocessor.preprocess.
 */
package org.galretix.skunkworks.accelerationviewer.cluster.mds;

import static org.galretix.skunkworks.accelerationviewer.cluster.TwoKinds.shaking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.App;
import org.galretix.skunkworks.accelerationviewer.TestData;
import org.galretix.skunkworks.accelerationviewer.cluster.BurstPreprocessor;
import org.galretix.skunkworks.accelerationviewer.cluster.BurstPreprocessor.PreprocessedBurst;
import org.galretix.skunkworks.accelerationviewer.cluster.TwoKinds;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.dev3dyne.skunkworks.shared.math.MDS;

public class MDSClusterPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // J15
    @Test
    public void runSeparatesTheTwoKindsOnTheScatterPlot() throws Exception {
        App app = new App(new String[0]);
        TwoKinds.open(app, tmp.getRoot(), false);
        MDSClusterPanel panel = new MDSClusterPanel();
        panel.setApp(app);
        TestData.find(panel, AbstractButton.class, "Run").doClick();
        // The 1.5-second sleep is the only wait between Run and Stop, so the checks use whatever
        // result exists by then.
        Thread.sleep(1500);
        TestData.find(panel, AbstractButton.class, "Stop").doClick();

        MDSClusterData data = panel.getClusterData();
        // Bursts 2 to 29, the 28 selected in TwoKinds.
        assertEquals(28, data.names.size());
        MDS.TriSymMatrix d = data.distanceMatrix;
        // bursts of one kind lie closer together than any two of different kinds, in the distance
        // matrix and on the plot
        double[] within = {0, 0};
        // Starting at the largest double lets any pair of different kinds lower it.
        double[] between = {Double.MAX_VALUE, Double.MAX_VALUE};
        for (int i = 0; i < data.names.size(); i++) {
            // j < i visits each unordered pair once.
            for (int j = 0; j < i; j++) {
                // dist[0] is the matrix distance and dist[1] the Euclidean distance between the
                // two plot points.
                double[] dist = {d.get(i, j), Math.hypot(data.spxa[i] - data.spxa[j], data.spya[i] - data.spya[j])};
                for (int k = 0; k < 2; k++) {
                    // names hold burst indices, so shaking gives each burst's kind.
                    if (shaking(data.names.get(i)) == shaking(data.names.get(j))) {
                        within[k] = Math.max(within[k], dist[k]);
                    } else {
                        between[k] = Math.min(between[k], dist[k]);
                    }
                }
            }
        }
        assertTrue(within[0] + " " + between[0], within[0] < between[0]);
        // The same separation must hold on the plot.
        assertTrue(within[1] + " " + between[1], within[1] < between[1]);
    }

    // J15: flat y and z axes keep their all zero spectra, and the swinging x axis is normalized
    // to a sum of 1
    @Test
    public void flatAxesKeepFiniteSpectra() throws Exception {
        StringBuilder raw = new StringBuilder();
        for (int s = 0; s < 40; s++) {
            // x swings by 900 around 2048, while y and z stay at 2048 and 2500.
            raw.append(s == 0 ? "" : " ").append(2048 + (int) (900 * Math.sin(s * 0.3))).append(" 2048 2500");
        }
        FileUtils.writeStringToFile(new File(TestData.writeDownload(tmp.getRoot()), "acc.csv"), "eobs_start_timestamp,eobs_acceleration_axes,"
                + "eobs_acceleration_sampling_frequency_per_axis,eobs_accelerations_raw\n2026-06-01 00:00:00.000,XYZ,20.0," + raw + "\n", StandardCharsets.UTF_8);
        EventTimeSpace ets = TestData.openFirstEntry(new App(new String[0]), tmp.getRoot()).m_eventSpace;
        List<PreprocessedBurst> bursts = BurstPreprocessor.preprocess(Arrays.asList(ets.getAccelerationBurstByIndex(0)), ets.getBurstDataAccess(),
                Arrays.asList(0), new ArrayList<>());
        // Sixteen zeros: each spectrum has sixteen values, and a constant axis gives zeros, not
        // NaN.
        assertEquals(Arrays.toString(new double[16]), Arrays.toString(bursts.get(0).yvalues));
        assertEquals(Arrays.toString(new double[16]), Arrays.toString(bursts.get(0).zvalues));
        // The x spectrum must sum to 1 within 1e-9.
        assertEquals(1, Arrays.stream(bursts.get(0).xvalues).sum(), 1e-9);
    }
}
