/*
 * Holds no values. Each getValueAt call looks up the burst by index and runs the updater again, so
 * every read reflects the burst's current state and costs one update call. An out-of-range index
 * behaves as getAccelerationBurstByIndex does.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public class ReadonlyDoubleAttributeArray {
    private AccEventDoubleAttributeUpdater updater;
    private EventTimeSpace eventTimeSpace;

    public ReadonlyDoubleAttributeArray(EventTimeSpace eventTimeSpace, AccEventDoubleAttributeUpdater updater){
        this.eventTimeSpace=eventTimeSpace;
        this.updater=updater;
    }

    public double getValueAt(int index) {
        AccelerationBurst burst = eventTimeSpace.getAccelerationBurstByIndex(index);
        return updater.update(eventTimeSpace,burst);
    }


}
