/*
 * Converts rows of the hyphen-named layout into GpsEvent entries on the shared list. A row is kept
 * only when its fix is "3", its status is "A", a timestamp parses, and latitude, longitude and
 * height are all non-empty.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import de.dev3dyne.skunkworks.shared.utils.StdUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.galretix.client.rest.RecordCallbackDefault;
import org.galretix.skunkworks.accelerationviewer.DateTools;

public class OldEobsGpsRecordCallback extends RecordCallbackDefault {
    final static String OLD_START_TIMESTAMP = "start-timestamp";
    final static String OLD_TYPE_OF_FIX = "type-of-fix";
    final static String OLD_HEIGHT_ABOVE_ELLIPSOID = "height-above-ellipsoid";
    final static String OLD_LOCATION_LAT = "location-lat";
    final static String OLD_LOCATION_LONG = "location-long";
    /**
     * The status column is not among the columns the matching header check requires.
     */
    final static String OLD_STATUS = "status";

    private final List<GpsEvent> events;

    OldEobsGpsRecordCallback(List<GpsEvent> events) {
        this.events = events;
    }

    protected void record() throws Exception {
        // Both conditions use exact string equality, so a row with status "a" or fix type " 3" is
        // dropped without a message.
        if ("3".equals (getValue(OLD_TYPE_OF_FIX)) && "A".equals(getValue(OLD_STATUS))) {
            DateTime date = getTimeStamp();
            if (date != null) {
                String latStr = getValue(OLD_LOCATION_LAT);
                String lonStr = getValue(OLD_LOCATION_LONG);
                String heightStr = getValue(OLD_HEIGHT_ABOVE_ELLIPSOID);
                // An empty field skips the row with a message. A non-numeric field instead makes
                // parseDouble throw out of this method.
                if (StdUtils.empty(latStr) || StdUtils.empty(lonStr) || StdUtils.empty(heightStr)) {
                    System.out.println("gps.csv: ignore line because one of the fields is empty");
                } else {
                    double lat = Double.parseDouble(latStr);
                    double lon = Double.parseDouble(lonStr);
                    double height = Double.parseDouble(heightStr);
                    events.add(new GpsEvent(date, lat, lon, height));
                }
           } else {
                System.out.println("can't parse timestamp");
            }
        }
    }

    /**
     * Tries start-timestamp first and falls back to the timestamp column when start-timestamp is
     * missing, empty or unparsable. For example, an empty start-timestamp with a valid timestamp
     * yields the timestamp value. If both fail, the result is null.
     */
    private DateTime getTimeStamp() {
        String startTimestamp = getValue(OLD_START_TIMESTAMP);
        String timestamp = getValue("timestamp");
        if (startTimestamp != null && startTimestamp.length() > 0) {
            try {
                return DateTools.dateFormatter.parseDateTime(startTimestamp);
            } catch (Exception e) {
            }
        } if (timestamp != null && timestamp.length() > 0) {
            try {
                return DateTools.dateFormatter.parseDateTime(timestamp);
            } catch (Exception e) {
            }
        }
        return null;
    }
}
