/*
 * Checks both 20 Hz filter sets, one per sampling rate, by feeding each a sampled sine and
 * measuring the peak of the output. At 20 Hz, low-pass and high-pass must each pass about 0.707 of
 * the amplitude. At 2 Hz the low-pass must pass nearly all of it and the high-pass almost none,
 * and at 27 Hz the low-pass must pass less than at 20 Hz. The second test needs clear to reset all
 * filter state.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilterTest {
    /** amplitude of a sine of the given frequency after the filter has settled */
    private static double gain(Filter filter, double fs, double freq, boolean lowpass) {
        // gain is called many times on the same filter, so the state from one measurement must not
        // leak into the next.
        filter.clear();
        double max = 0;
        for (int i = 0; i < 4000; i++) {
            double x = Math.sin(2 * Math.PI * freq * i / fs);
            double y = lowpass ? filter.filter_lowpass_20(x) : filter.filter_highpass_20(x);
            // Only samples after 2000 count, which skips the start-up transient. At 56.23 Hz the
            // counted half is about 35.6 s, or about 71 periods of a 2 Hz sine.
            if (i > 2000) {
                max = Math.max(max, Math.abs(y));
            }
        }
        return max;
    }

    // J11
    @Test
    public void cornerIsAt20HzForBothRates() {
        for (Filter f : new Filter[] {new Filter_177_83_HZ(), new Filter_56_23_HZ()}) {
            // The sine is sampled at the rate the filter's class is built for, so 20 Hz means the
            // same thing to both filters.
            double fs = f instanceof Filter_177_83_HZ ? 177.83 : 56.23;
            assertEquals(Math.sqrt(0.5), gain(f, fs, 20, true), 0.02);
            assertEquals(Math.sqrt(0.5), gain(f, fs, 20, false), 0.02);
            assertTrue(gain(f, fs, 2, true) > 0.99);
            assertTrue(gain(f, fs, 2, false) < 0.02);
            assertTrue(gain(f, fs, 27, true) < gain(f, fs, 20, true));
        }
    }

    // J11
    @Test
    public void clearForgetsTheState() {
        Filter f = new Filter_56_23_HZ();
        double first = f.filter_highpass_20(1);
        f.filter_highpass_20(5);
        f.clear();
        // Delta 0: after clear, the same input must give exactly the first output; the input 5 in
        // between only loads the state.
        assertEquals(first, f.filter_highpass_20(1), 0);
    }
}
