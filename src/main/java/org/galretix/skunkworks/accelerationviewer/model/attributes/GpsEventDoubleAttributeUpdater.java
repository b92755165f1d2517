package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;

/**
 * Computes one value for a single GPS event during installation.
 */
public interface GpsEventDoubleAttributeUpdater {

    /** update the value for the current gpsEvent 
     *
     * @param eventTimeSpace ths EventTimeSpace
     * @param gpsEvent the current gps event to process
     * @return the new values for the current gps event
     */
    public double update(EventTimeSpace eventTimeSpace, GpsEvent gpsEvent);
}
