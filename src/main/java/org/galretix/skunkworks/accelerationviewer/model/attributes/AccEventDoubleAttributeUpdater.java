package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

/**
 * Computes one double for a single burst.
 */
public interface AccEventDoubleAttributeUpdater {

    /**
     * update the values for the current burst
     * @param eventTimeSpace
     * @param burst
     */
    public double update(EventTimeSpace eventTimeSpace, AccelerationBurst burst);
}
