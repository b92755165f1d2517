package org.galretix.skunkworks.accelerationviewer.model;

import org.joda.time.DateTime;

/**
 * One GPS fix: time, position and height.
 */
public class GpsEvent {
    public final DateTime m_time;
    public final double m_lat;
    public final double m_lon;
    public final double m_height;

    /**
     * Start sample of the burst this event is attached to; set by EventTimeSpace.
     */
    public long m_bestSample;

    public GpsEvent(DateTime time, double lat, double lon) {
        this(time, lat, lon, 0.0);
    }

    public GpsEvent(DateTime time, double lat, double lon, double height) {
        m_time = time;
        m_lat = lat;
        m_lon = lon;
        m_height = height;
    }

    public long getMillis() {
        return m_time.getMillis();
    }

    public double getLat() {
        return m_lat;
    }

    public double getLon() {
        return m_lon;
    }

    public double getHeight() {
        return m_height;
    }
}
