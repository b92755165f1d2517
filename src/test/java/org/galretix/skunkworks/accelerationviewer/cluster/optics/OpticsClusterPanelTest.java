/*
 * Tests the OPTICS cluster panel on a session holding two kinds of acceleration bursts. After Run,
 * the cluster order must hold 28 entries that fall into two runs of one kind each, split by the
 * single highest reachability, and a mouse drag over the reachability plot must mark exactly the
 * bursts of the first run. The second test drags on the plot before any order exists, then runs
 * and paints a session of identical bursts. Each test builds its own App, opens the TwoKinds
 * session under the temporary root, and hands the app to a fresh panel with setApp before clicking
 * its Run button.
 */
package org.galretix.skunkworks.accelerationviewer.cluster.optics;

import static org.galretix.skunkworks.accelerationviewer.cluster.TwoKinds.shaking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractButton;

import org.galretix.skunkworks.accelerationviewer.App;
import org.galretix.skunkworks.accelerationviewer.TestData;
import org.galretix.skunkworks.accelerationviewer.Session;
import org.galretix.skunkworks.accelerationviewer.cluster.TwoKinds;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.dev3dyne.skunkworks.shared.draw.ReachabilityPlot;
import de.dev3dyne.skunkworks.shared.math.optics.ClusterOrder;

public class OpticsClusterPanelTest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards; its root is where
     * TwoKinds.open puts the session.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // J16
    @Test
    public void runOrdersTheTwoKindsIntoTwoValleysAndADraggedRangeMarksThem() throws Exception {
        App app = new App(new String[0]);
        Session session = TwoKinds.open(app, tmp.getRoot(), false);
        OpticsClusterPanel panel = new OpticsClusterPanel();
        panel.setApp(app);
        TestData.find(panel, AbstractButton.class, "Run").doClick();

        // Read right after doClick, which fires the button's action on this thread, so the test
        // needs the order to be filled by the time that action returns.
        List<ClusterOrder.Entry> entries = panel.clusterData.clusterOrder.entries;
        assertEquals(28, entries.size());
        int changes = 0;
        // Each entry is compared with the one before it. At every change of kind, all other
        // entries from index 1 on must lie strictly below the entry at the change, so the change
        // is the maximum. Index 0 is left out because the first entry is unreachable, as the
        // second test's painting shows.
        for (int i = 1; i < entries.size(); i++) {
            if (shaking(entries.get(i).point.id) != shaking(entries.get(i - 1).point.id)) {
                changes++;
                // the change of kind is the one high wall between the valleys
                for (int j = 1; j < entries.size(); j++) {
                    assertTrue(j == i || entries.get(j).reachability < entries.get(i).reachability);
                }
            }
        }
        // One change means the order is two contiguous runs, one per kind.
        assertEquals(1, changes);

        // drag over the first valley: its bursts are marked, no others
        ReachabilityPlot plot = TestData.find(panel, ReachabilityPlot.class, null);
        // The panel is never shown, so the plot gets its size by hand. If the 28 bars share the
        // 280 pixels evenly, each is 10 wide, and a drag from x 0 to 139 spans bars 0 to 13 (139 /
        // 10 = 13), the first 14 entries.
        plot.setSize(280, 100);
        TwoKinds.drag(plot, InputEvent.BUTTON1_MASK, 0, 139);
        // Picks land on the session's bursts, indexed by burst, while the plot is in cluster
        // order; shaking(i) takes the burst index, the same numbering the entries' point.id used
        // above.
        AccelerationBurst[] bursts = session.m_eventSpace.getAccelerationBursts();
        boolean firstKind = shaking(entries.get(0).point.id);
        int marked = 0;
        for (int i = 0; i < bursts.length; i++) {
            if (bursts[i].m_pickstate) {
                marked++;
                assertEquals(firstKind, shaking(i));
            }
        }
        assertEquals(14, marked);
        // Index 31 shows the session holds at least 32 bursts, more than the 28 entries; bursts 0
        // and 31 must stay unpicked.
        assertFalse(bursts[0].m_pickstate || bursts[31].m_pickstate);
    }

    // J16: a release on the plot before Run picks nothing; identical bursts are all reachable at 0
    @Test
    public void plotBeforeRunAndOfIdenticalBursts() throws Exception {
        App app = new App(new String[0]);
        TwoKinds.open(app, tmp.getRoot(), true);
        OpticsClusterPanel panel = new OpticsClusterPanel();
        panel.setApp(app);
        ReachabilityPlot plot = TestData.find(panel, ReachabilityPlot.class, null);
        plot.setSize(280, 100);
        // No assertion follows this drag: the test only needs it not to throw, and Run afterwards
        // must still yield all 28 entries.
        TwoKinds.drag(plot, InputEvent.BUTTON1_MASK, 0, 139);

        TestData.find(panel, AbstractButton.class, "Run").doClick();
        assertEquals(28, panel.clusterData.clusterOrder.entries.size());
        BufferedImage image = new BufferedImage(280, 100, BufferedImage.TYPE_INT_RGB);
        // Painted into an offscreen image. Row 0 is the top edge, so only a bar of full height
        // reaches it.
        plot.paint(image.getGraphics());
        // the first entry is unreachable and drawn at full height, the others at 0
        assertEquals(Color.DARK_GRAY.getRGB(), image.getRGB(5, 0));
        // Row 0 must show the background from x 20 to the end, so no later bar reaches the top.
        for (int x = 20; x < 280; x++) {
            assertEquals(Color.WHITE.getRGB(), image.getRGB(x, 0));
        }
    }
}
