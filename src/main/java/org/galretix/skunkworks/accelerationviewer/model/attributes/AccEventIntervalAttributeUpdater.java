package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.Interval;

/**
 * Computes an interval value for a single burst. The result is stored per burst.
 */
public interface AccEventIntervalAttributeUpdater {

    /**
     * update the values for the current burst
     * @param eventTimeSpace
     * @param burst
     */
    public Interval update(EventTimeSpace eventTimeSpace, AccelerationBurst burst);
}
