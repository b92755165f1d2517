package org.galretix.skunkworks.accelerationviewer.sunrise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.junit.Test;

public class SunElevationAngleInstallAttributesTest {
    // J4
    @Test
    public void elevationAtKnownTimesAndPlaces() {
        // Greenwich at noon of the June solstice: 90 - 51.48 + 23.44
        assertEquals(61.96, SunElevationAngleInstallAttributes.getSunElevationAngle(
                DateTools.toMillis("2024-06-21 12:02:00.000"), 51.4769, 0.0), 0.1);
        // the equator at the March equinox, local noon at 90 E (06:07 UTC)
        assertEquals(90.0, SunElevationAngleInstallAttributes.getSunElevationAngle(
                DateTools.toMillis("2024-03-20 06:07:00.000"), 0.0, 90.0), 0.5);
        // Sydney at 14:00 UTC in July is night, Berlin's sunrise on the June solstice is at 02:43 UTC, with the centre 0.83 degrees below the horizon
        assertTrue(SunElevationAngleInstallAttributes.getSunElevationAngle(
                DateTools.toMillis("2024-07-01 14:00:00.000"), -33.87, 151.21) < -40);
        assertEquals(-0.83, SunElevationAngleInstallAttributes.getSunElevationAngle(
                DateTools.toMillis("2024-06-21 02:43:00.000"), 52.52, 13.40), 0.3);
    }
}
