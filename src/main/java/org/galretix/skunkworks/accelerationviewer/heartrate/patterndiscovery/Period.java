/*
 * Derives beat statistics from sample positions: the gaps between neighbouring positions, their
 * mean and spread, the spread as a percentage of the mean (prsd), the mean gap over frequency, and
 * bpm. Fewer than two positions give an all-zero Period, which the strategies treat as no result.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import de.dev3dyne.skunkworks.shared.math.Correlation;

public class Period {
    final double asbb;
    final double stdev;
    final double prsd;
    final double atbb;
    final double bpm;
    final int beatCount;
    private final double[] centers;

    public Period(double frequency, double[] centers) {
        // The array is kept by reference, so later changes alter getBeatSamplePosition but not the
        // derived values.
        this.centers = centers;
        if (centers.length >= 2) {
            beatCount = centers.length;
            double[] intervals = new double[centers.length - 1];
            for (int i = 0; i < intervals.length; i++) {
                intervals[i] = centers[i + 1] - centers[i];

            }
            asbb = Correlation.mean(intervals);
            stdev = Correlation.stddev(intervals);
            // For example, centers {0, 50, 100} at frequency 50 give intervals {50, 50}, mean 50,
            // atbb 1.0 and bpm 60/1.0 = 60.
            prsd = stdev / asbb * 100;
            atbb = asbb / frequency;
            bpm = 60 / (asbb / frequency);
        } else {
            beatCount = 0;
            bpm = 0;
            asbb = 0;
            stdev = 0;
            prsd = 0;
            atbb = 0;
        }
    }

    public double getBpm() {
        return bpm;
    }

    public int getBeatCount() {
        return beatCount;
    }

    public double getPrsd() {
        return prsd;
    }

    @Override
    public String toString() {
        return "Period [prsd=" + prsd + ", bpm=" + bpm + ", beatCount=" + beatCount + "]";
    }

    public int getBeatSamplePosition(int i) {
        return (int) centers[i];
    }

}
