/*
 * Converts rows of the gps_fix_type layout into GpsEvent entries on the shared list. record is
 * called once per data row and reads cells by column name.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import de.dev3dyne.skunkworks.shared.utils.StdUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.galretix.client.rest.RecordCallbackDefault;
import org.galretix.skunkworks.accelerationviewer.DateTools;

public class MbtGpsRecordCallback extends RecordCallbackDefault {
    final static String MBT_TIMESTAMP = "timestamp";
    final static String MBT_TYPE_OF_FIX = "gps_fix_type";
    final static String MBT_LOCATION_LAT = "location_lat";
    final static String MBT_LOCATION_LONG = "location_long";
    final static String MBT_HEIGHT_ABOVE_MSL = "height_above_msl";

    private final List<GpsEvent> events;

    MbtGpsRecordCallback(List<GpsEvent> events) {
        this.events = events;
    }

    protected void record() throws Exception {
        // Only rows whose fix type is exactly the string "3" are kept, and all other rows are
        // dropped without a message.
        if ("3".equals(getValue(MBT_TYPE_OF_FIX))) {
            DateTime date = getTimeStamp();
            if (date != null) {
                String latStr = getValue(MBT_LOCATION_LAT);
                String lonStr = getValue(MBT_LOCATION_LONG);
                String heightStr = getValue(MBT_HEIGHT_ABOVE_MSL);
                // A row with an empty latitude, longitude or height is skipped with a console
                // message. A non-empty but non-numeric value makes parseDouble throw a
                // NumberFormatException out of this method.
                if (StdUtils.empty(latStr) || StdUtils.empty(lonStr) || StdUtils.empty(heightStr)) {
                    System.out.println("gps.csv: ignore line because one of the fields is empty");
                } else {
                    double lat = Double.parseDouble(latStr);
                    double lon = Double.parseDouble(lonStr);
                    double height = Double.parseDouble(heightStr);
                    // The height stored here is the height above mean sea level.
                    events.add(new GpsEvent(date, lat, lon, height));
                }
            } else {
                System.out.println("can't parse timestamp");
            }
        }
    }

    /**
     * Returns null when the timestamp is missing, empty or cannot be parsed. Parse errors are
     * swallowed, and the caller then prints a message and skips the row.
     */
    private DateTime getTimeStamp() {
        String timestamp = getValue(MBT_TIMESTAMP);
        if (timestamp != null && timestamp.length() > 0) {
            try {
                return DateTools.dateFormatter.parseDateTime(timestamp);
            } catch (Exception e) {
            }
        }
        return null;
    }
}
