/*
 * Computes beat count, rate and beat-interval spread once from an already processed HeartRate and
 * keeps them for the getters.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

import de.dev3dyne.skunkworks.shared.math.Correlation;

public class HeartRateStatistics {
	/* number of beats */
	private int beatCount;
	private double bpm;
	private double atbb;
	private double stdev;
	private double prsd;
	
	public HeartRateStatistics(HeartRate hr) {
		/* number of beats */
		beatCount = hr.getBeatCount();

		// With fewer than two beats there is no interval, so every figure but the count is zero.
		bpm = beatCount < 2 ? 0 : hr.getBeatsPerMinute();

		atbb = beatCount < 2 ? 0 : hr.getAverageTimeBetweenBeats();

		double[] times = hr.getTimesBetweenBeats();
		stdev = beatCount < 2 ? 0 : Correlation.stddev(times);

		// Spread as a percent of the mean interval, e.g. stdev 0.05 s over a mean of 0.8 s gives
		// 6.25.
		prsd = beatCount < 2 ? 0 : stdev / atbb * 100;
	}

	public int getBeatCount() {
		return beatCount;
	}

	public double getBeatsPerMinute() {
		return bpm;
	}

	public double getAverageTimeBetweenBeats() {
		return atbb;
	}

	public double getStdevTimeBetweenBeats() {
		return stdev;
	}

	public double getPercentStdevTimeBetweenBeats() {
		return prsd;
	}

}
