/*
 * Picks a representative Period by histogram voting. addPeriod sorts incoming periods into two
 * lists. getBestPeriod bins the periods with three or more beats by bpm and prsd, and falls back
 * to binning the two-beat periods by bpm alone when that finds nothing. The result is the period
 * that made the winning bin the leader, not an average; averages and shares are only printed. Each
 * call rebuilds the histograms from the lists.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistogramStrategy implements Strategy {
    static final Logger logger = LoggerFactory.getLogger(HistogramStrategy.class);

    private final double maxPrsd;
    private final List<Period> threeBeatsOrMorePeriods = new ArrayList<Period>();
    private final List<Period> twoBeatsPeriods = new ArrayList<Period>();

    private final int numIterations;

    public HistogramStrategy(double maxPrsd, int numIterations) {
        this.maxPrsd = maxPrsd;
        this.numIterations = numIterations;
    }

    @Override
    public void addPeriod(Period period) {
        // Periods with three or more beats and too high a prsd are dropped, as are those with
        // fewer than two beats. Two-beat periods are kept without a prsd check.
        if (period.getBeatCount() >= 3 && period.prsd <= maxPrsd) {
            threeBeatsOrMorePeriods.add(period);
        } else if (period.getBeatCount() == 2) {
            twoBeatsPeriods.add(period);
        }

    }

    @Override
    public Period getBestPeriod() {
        Period best = make2dHistogram(numIterations);
        // Beat count 0 marks the empty Period returned when no period with three or more beats
        // fell into a bin.
        if (best.getBeatCount() == 0) {
            best = makeTwoBeatsHistogramm();
        }
        return best;
    }

    private Period makeTwoBeatsHistogramm() {

        int numBpmBins = 24;
        double bpmMax = 600;
        double bpmMin = 0;

        int[] bins = new int[numBpmBins];
        double[] bpmSum = new double[numBpmBins];

        int bestBins = -1;
        int bestBpmBin = -1;
        Period bestPeriod = null;

        for (int i = 0; i < twoBeatsPeriods.size(); i++) {
            double bpm = twoBeatsPeriods.get(i).getBpm();
            // The bins split 0..600 bpm into 23 steps of about 26.1. For 72 bpm, 72/600*23 = 2.76,
            // which truncates to bin 2; from about 626 bpm up the index reaches 24 and the period
            // is skipped.
            int bpmBin = (int) ((bpm - bpmMin) / (bpmMax - bpmMin) * (numBpmBins - 1));
            if (bpmBin >= 0 && bpmBin < numBpmBins) {
                bins[bpmBin]++;
                bpmSum[bpmBin] += bpm;
                // The strict greater-than keeps the earliest bin to reach a count. The stored
                // period is the one that raised the leading bin to that count.
                if (bins[bpmBin] > bestBins) {
                    bestBpmBin = bpmBin;
                    bestBins = bins[bpmBin];
                    bestPeriod = twoBeatsPeriods.get(i);
                }
            }
        }

        System.out.println("bestBpmBin: " + bestBpmBin);
        if (bestBpmBin >= 0) {
            System.out.println("best Bpm: " + bpmSum[bestBpmBin] / bestBins);
            // numIterations serves only as the denominator of this printed percentage.
            System.out.println(" % " + (double) bestBins / numIterations * 100);
            return bestPeriod;
        } else {
            System.out.println("warning: no best bin in histogram");
            return new Period(0, new double[] {});
        }
    }

    private Period make2dHistogram(int numIterations) {
        int numBpmBins = 24;
        int numErrorBins = 20;
        double bpmMax = 600;
        double bpmMin = 0;
        // With errorMin 100 and errorMax 0 the prsd axis runs backwards: prsd 5 gives
        // (5-100)/(0-100)*19 = 18.05, which is bin 18, and prsd 0 gives bin 19.
        double errorMax = 0;
        double errorMin = 100;

        int[][] bins = new int[numBpmBins][numErrorBins];
        double[][] bpmSum = new double[numBpmBins][numErrorBins];
        double[][] errorSum = new double[numBpmBins][numErrorBins];

        int bestBins = -1;
        int bestBpmBin = -1;
        int bestErrorBin = -1;
        Period bestPeriod = null;

        for (int i = 0; i < threeBeatsOrMorePeriods.size(); i++) {
            double bpm = threeBeatsOrMorePeriods.get(i).getBpm();
            double error = threeBeatsOrMorePeriods.get(i).getPrsd();
            int bpmBin = (int) ((bpm - bpmMin) / (bpmMax - bpmMin) * (numBpmBins - 1));
            // Casting truncates toward zero, so a prsd just above 100 (up to about 105.26) still
            // lands in bin 0, while larger values go negative and are skipped.
            int errorBin = (int) ((error - errorMin) / (errorMax - errorMin) * (numErrorBins - 1));
            if (bpmBin >= 0 && bpmBin < numBpmBins && errorBin >= 0 && errorBin < numErrorBins) {
                bins[bpmBin][errorBin]++;
                bpmSum[bpmBin][errorBin] += bpm;
                errorSum[bpmBin][errorBin] += error;
                if (bins[bpmBin][errorBin] > bestBins) {
                    bestBpmBin = bpmBin;
                    bestErrorBin = errorBin;
                    bestBins = bins[bpmBin][errorBin];
                    bestPeriod = threeBeatsOrMorePeriods.get(i);
                }
            }
        }

        System.out.println("bestBpmBin: " + bestBpmBin);
        System.out.println("bestErrorBin: " + bestErrorBin);
        if (bestBpmBin >= 0 && bestErrorBin >= 0) {
            System.out.println("best Bpm: " + bpmSum[bestBpmBin][bestErrorBin] / bestBins);
            System.out.println("best Error: " + errorSum[bestBpmBin][bestErrorBin] / bestBins);
            System.out.println(" % " + (double) bestBins / numIterations * 100);
            return bestPeriod;
        } else {
            System.out.println("warning: no best bin in histogram");
            return new Period(0, new double[] {});
        }

    }

}
