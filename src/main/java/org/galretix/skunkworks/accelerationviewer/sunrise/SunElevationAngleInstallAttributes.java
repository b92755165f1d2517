package org.galretix.skunkworks.accelerationviewer.sunrise;

import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;
import org.galretix.skunkworks.accelerationviewer.model.Interval;
import org.galretix.skunkworks.accelerationviewer.model.attributes.AccEventIntervalAttributeUpdater;
import org.galretix.skunkworks.accelerationviewer.model.attributes.GpsEventDoubleAttributeUpdater;
import org.galretix.skunkworks.accelerationviewer.model.attributes.InstallAccEventIntervalAttribute;
import org.galretix.skunkworks.accelerationviewer.model.attributes.InstallAttribute;
import org.galretix.skunkworks.accelerationviewer.model.attributes.InstallGpsEventDoubleAttribute;
import org.galretix.skunkworks.accelerationviewer.model.attributes.Vocabulary;

/**
 * Installs the solar elevation angle in degrees: per GPS event at its time and place, and per
 * burst as the interval from its start to its end at the position of the last GPS event before
 * it (or the first one). Without GPS events the burst interval stays cleared.
 */
public class SunElevationAngleInstallAttributes {

    public static InstallAttribute[] getInstallAttributes() {
        return new InstallAttribute[] {
            new InstallGpsEventDoubleAttribute(Vocabulary.SUN_ELEVATION_ANGLE, new GpsEventDoubleAttributeUpdater() {
                @Override
                public double update(EventTimeSpace eventTimeSpace, GpsEvent gpsEvent) {
                    return getSunElevationAngle(gpsEvent.getMillis(), gpsEvent.getLat(), gpsEvent.getLon());
                }
            }),
            new InstallAccEventIntervalAttribute(Vocabulary.SUN_ELEVATION_ANGLE_INTERVAL, new AccEventIntervalAttributeUpdater() {
                @Override
                public Interval update(EventTimeSpace eventTimeSpace, AccelerationBurst burst) {
                    Interval interval = new Interval();
                    interval.clear();
                    if (eventTimeSpace.getNumGpsEvents() > 0) {
                        int index = Math.max(0, eventTimeSpace.findGpsEventIndex(burst.m_startTime, false));
                        GpsEvent position = eventTimeSpace.getGpsEvent(index);
                        interval.add(getSunElevationAngle(burst.m_startTime, position.getLat(), position.getLon()));
                        interval.add(getSunElevationAngle(burst.m_endTime, position.getLat(), position.getLon()));
                    }
                    return interval;
                }
            })
        };
    }

    /**
     * Elevation of the sun's centre above the horizon in degrees, without refraction, after the
     * low precision solar coordinates of the astronomical almanac (about 0.01 degree).
     */
    public static double getSunElevationAngle(long millis, double latDeg, double lonDeg) {
        // days since J2000.0 (2000-01-01 12:00 UTC)
        double d = (millis - 946728000000L) / 86400000.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l));
        double dec = Math.asin(Math.sin(e) * Math.sin(l));
        double gmstDeg = (18.697374558 + 24.06570982441908 * d) * 15.0;
        double hourAngle = Math.toRadians(gmstDeg + lonDeg) - ra;
        double lat = Math.toRadians(latDeg);
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle)));
    }
}
