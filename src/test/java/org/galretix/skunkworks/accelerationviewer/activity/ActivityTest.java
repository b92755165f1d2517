package org.galretix.skunkworks.accelerationviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.galretix.skunkworks.accelerationviewer.App;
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
        assertEquals(-0.0, activity.values.get(1), 0);
        double slow = activity.values.get(0);
        double fast = activity.values.get(4 * 5);
        assertTrue(slow > 0 && fast > 2 * slow);
        assertEquals(java.util.Collections.max(activity.values), activity.maxActivity, 0);
        // the fix of 00:03 falls into the first step
        assertEquals(1, activity.gpsEvents.get(0).size());
    }
}
