package org.galretix.skunkworks.accelerationviewer.model;

import java.util.List;

import org.galretix.client.rest.RecordCallbackDefault;

/**
 * Plain GPS export: timestamp, position and height, with no fix columns, so every complete row
 * is a fix.
 */
public class GeorgHeineGpsRecordCallback extends RecordCallbackDefault {
    private final List<GpsEvent> events;

    GeorgHeineGpsRecordCallback(List<GpsEvent> events) {
        this.events = events;
    }

    protected void record() throws Exception {
        EobsGpsRecordCallback.addEvent(events, getValue("timestamp"), getValue("location_lat"),
                getValue("location_long"), getValue("height_above_ellipsoid"));
    }
}
