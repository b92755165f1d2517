/*
 * Turns rows of a GPS download into GpsEvent objects appended to a list the caller owns. record
 * checks one row's fix type and status through getValue and passes the raw strings to addEvent.
 * GeorgHeineGpsRecordCallback also calls addEvent, so both callbacks share its empty-field checks
 * and parsing.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import de.dev3dyne.skunkworks.shared.utils.StdUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.galretix.client.rest.RecordCallbackDefault;
import org.galretix.skunkworks.accelerationviewer.DateTools;

public class EobsGpsRecordCallback extends RecordCallbackDefault {
    /**
     * Column names read by record; they match the GPS columns that DownloadTask requests.
     */
    final static String EOBS_TIMESTAMP = "timestamp";
    final static String EOBS_TYPE_OF_FIX = "eobs_type_of_fix";
    final static String EOBS_STATUS = "eobs_status";
    final static String EOBS_LOCATION_LAT = "location_lat";
    final static String EOBS_LOCATION_LONG = "location_long";
    final static String EOBS_HEIGHT_ABOVE_ELLIPSOID = "height_above_ellipsoid";

    /**
     * Shared with the caller. Events are appended in row order and nothing here removes them.
     */
    private final List<GpsEvent> events;

    EobsGpsRecordCallback(List<GpsEvent> events) {
        this.events = events;
    }

    /**
     * Only 3D fixes ("3") with status "A" are kept; rows with a blank position or height are
     * skipped.
     */
    protected void record() throws Exception {
        // The constant goes on the left so a missing value (null) fails the test instead of
        // throwing.
        if ("3".equals(getValue(EOBS_TYPE_OF_FIX)) && "A".equals(getValue(EOBS_STATUS))) {
            addEvent(events, getValue(EOBS_TIMESTAMP), getValue(EOBS_LOCATION_LAT), getValue(EOBS_LOCATION_LONG),
                    getValue(EOBS_HEIGHT_ABOVE_ELLIPSOID));
        }
    }

    /**
     * Adds a fix unless a field is blank or the timestamp cannot be parsed.
     */
    static void addEvent(List<GpsEvent> events, String timestamp, String latStr, String lonStr, String heightStr) {
        // A parse failure is swallowed and leaves date null, so a bad timestamp ends in the same
        // "can't parse" branch as an empty one.
        DateTime date = null;
        if (!StdUtils.empty(timestamp)) {
            try {
                date = DateTools.dateFormatter.parseDateTime(timestamp);
            } catch (Exception e) {
            }
        }
        if (date == null) {
            System.out.println("can't parse timestamp");
        } else if (StdUtils.empty(latStr) || StdUtils.empty(lonStr) || StdUtils.empty(heightStr)) {
            System.out.println("gps.csv: ignore line because one of the fields is empty");
        } else {
            // A field that is not empty but is not a number is not caught here: parseDouble throws
            // NumberFormatException out of addEvent and record.
            events.add(new GpsEvent(date, Double.parseDouble(latStr), Double.parseDouble(lonStr),
                    Double.parseDouble(heightStr)));
        }
    }
}
