/*
 * Slides the unscaled pattern over a series and, for each window start, returns the plain
 * Euclidean distance between the pattern and that window.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patternmatching;

/**
 * Simple least squares horizontal scanner for patterns in longer time series.
 */
public class LinearPatternScan {
	
	private final TimeSeries pattern;

	public LinearPatternScan(TimeSeries pattern) {
		this.pattern = pattern;
	}
	
	public TimeSeries scan(TimeSeries timeSeries) {
		return scanPattern(timeSeries, pattern);
	}
	
	private TimeSeries scanPattern(TimeSeries timeSeries, TimeSeries pattern) {
		// N - P entries, for window starts 0 to N - P - 1.
		double [] distances = new double[timeSeries.getNumSamples() - pattern.getNumSamples()];
		for (int i=0; i<timeSeries.getNumSamples() - pattern.getNumSamples(); i++) {
			distances[i] = distance(timeSeries, i, pattern);
		}
		return new TimeSeries(0.0, distances);
	}

	private double distance(TimeSeries timeSeries, int offset, TimeSeries pattern) {
		double distance = 0.0;
		for (int i=0; i<pattern.getNumSamples(); i++) {
			double x = timeSeries.getSampleAt(i + offset);
			double y = pattern.getSampleAt(i);
			distance += (x-y) * (x-y);
		}
		// Example: differences of 3 and 4 give sqrt(9 + 16) = 5.
		return Math.sqrt(distance);
	}
}
