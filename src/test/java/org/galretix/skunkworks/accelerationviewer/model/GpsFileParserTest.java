/*
 * Feeds CSV text to GpsFileParser and counts the GpsEvents it adds to the list. The tests show
 * that the header line chooses both the column layout and the rows that are kept. An eobs export
 * keeps fix type 3 with status A and a latitude present; an MBT export keeps fix type 3; the
 * hyphenated eobs layout keeps status A; a plain export keeps every complete row. A header of
 * unknown columns throws.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GpsFileParserTest {
    private static List<GpsEvent> parse(String csv) throws Exception {
        List<GpsEvent> events = new ArrayList<>();
        // The constructor itself parses, appending to the given list; the third argument is left
        // null.
        new GpsFileParser(events, new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), null);
        return events;
    }

    // J2
    @Test
    public void eobsKeeps3dFixesWithStatusA() throws Exception {
        List<GpsEvent> events = parse("timestamp,eobs_type_of_fix,eobs_status,location_lat,location_long,height_above_ellipsoid\n"
                + "2026-06-01 00:00:00.000,3,A,47.5,9.25,400\n"
                + "2026-06-01 01:00:00.000,2,A,47.6,9.3,400\n"
                + "2026-06-01 02:00:00.000,3,V,47.7,9.3,400\n"
                + "2026-06-01 03:00:00.000,3,A,,9.3,400\n"
                + "2026-06-01 04:00:00.000,3,A,47.8,9.35,410.5\n");
        // Row 1 is kept, row 2 has fix 2, row 3 has status V, row 4 has no latitude, and row 5 is
        // kept, which gives 2.
        assertEquals(2, events.size());
        assertEquals(9.25, events.get(0).getLon(), 0);
        // Index 1 is the last row, and 410.5 shows the height is read as a decimal.
        assertEquals(410.5, events.get(1).getHeight(), 0);
    }

    // J2
    @Test
    public void headerChoosesTheParser() throws Exception {
        // MBT: only fix type 3, height above sea level
        assertEquals(1, parse("timestamp,gps_fix_type,location_lat,location_long,height_above_msl,height_above_ellipsoid\n"
                + "2026-06-01 00:00:00.000,3,1,2,3,4\n2026-06-01 00:00:00.000,2,1,2,3,4\n").size());
        // old eobs: hyphenated columns, status A
        assertEquals(1, parse("start-timestamp,type-of-fix,status,height-above-ellipsoid,location-lat,location-long\n"
                + "2026-06-01 00:00:00.000,3,A,1,2,3\n2026-06-01 00:00:00.000,3,V,1,2,3\n").size());
        // plain export: no fix columns, every complete row counts; a blank first line is skipped
        assertEquals(2, parse("\ntimestamp,location_lat,location_long,height_above_ellipsoid\n"
                + "2026-06-01 00:00:00.000,1,2,3\n2026-06-01 00:00:00.000,1,2,3\n").size());
        // fail throws an AssertionError, which is not a RuntimeException, so a parse that returns
        // without throwing cannot be swallowed by the catch.
        try {
            parse("time,lat,lon\n1,2,3\n");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
