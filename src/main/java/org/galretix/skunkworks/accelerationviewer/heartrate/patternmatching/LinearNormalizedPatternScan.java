/*
 * Finds where a series has the same shape as a pattern, whatever its offset or amplitude. The
 * constructor keeps the pattern's original range and a copy scaled to 0..1. Each window of the
 * scanned series is scaled to 0..1 the same way and compared with that copy by Euclidean distance.
 * Its range is also compared with the pattern's: when the ratio falls outside the bounds, the
 * distance becomes the square root of a fixed penalty.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patternmatching;

import org.galretix.skunkworks.accelerationviewer.model.Interval;

/**
 * Simple least squares horizontal scanner for patterns in longer time series.
 * 
 * Pattern gets normalized, the assumption is that it is a very specific subset of the data tht gets searched.
 */
public class LinearNormalizedPatternScan {
	
	private final TimeSeries normalizedPattern;
	private final Interval patternInterval;
	/**
	 * Range of the unscaled pattern, used as the divisor of the window-to-pattern range ratio.
	 */
	private double patternSize;

	/**
	 * With these defaults, a window below 0.6 times the pattern's range scores sqrt(6), about
	 * 2.449, and one above 1.5 times scores sqrt(7), about 2.646.
	 */
	static final double DefaultLowerBound =  0.6;
	static final double DefaultLowerBoundPenalty =  6.0;
	static final double DefaultUpperBound =  1.5;
	static final double DefaultUpperBoundPenalty =  7.0;

	private final double lowerBound;
	private final double lowerBoundPenalty;
	private final double upperBound;
	private final double upperBoundPenalty;


	public LinearNormalizedPatternScan(TimeSeries pattern, double lowerBound, double lowerBoundPenalty, double upperBound, double upperBoundPenalty) {
		this.lowerBound = lowerBound;
		this.lowerBoundPenalty = lowerBoundPenalty;
		this.upperBound = upperBound;
		this.upperBoundPenalty = upperBoundPenalty;
		this.patternInterval = TimeSeries.getBounds(pattern);
		this.patternSize = patternInterval.getDim();
		this.normalizedPattern = TimeSeries.normalize(pattern);
	}
	
	public LinearNormalizedPatternScan(TimeSeries pattern) {
		this(pattern, DefaultLowerBound, DefaultLowerBoundPenalty, DefaultUpperBound, DefaultUpperBoundPenalty);
	}
	
	public TimeSeries scan(TimeSeries timeSeries) {
		return scanPattern(timeSeries);
	}
	
	private TimeSeries scanPattern(TimeSeries timeSeries) {
		// One distance for each window start from 0 to N-P. If N < P - 1 the array size is negative
		// and this throws.
		double [] distances = new double[timeSeries.getNumSamples() - normalizedPattern.getNumSamples() + 1];
		for (int i=0; i<=timeSeries.getNumSamples() - normalizedPattern.getNumSamples(); i++) {
			distances[i] = distance(timeSeries, i);
		}
		// Frequency 0.0 because entries are indexed by window start, not by time.
		return new TimeSeries(0.0, distances);
	}

	private double distance(TimeSeries timeSeries, int offset) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int i=0; i<normalizedPattern.getNumSamples(); i++) {
			min = Math.min(min, timeSeries.getSampleAt(i + offset));
			max = Math.max(max, timeSeries.getSampleAt(i + offset));
		}
		// A flat window gives size 0, infinite scale and NaN terms; the lower-bound check below
		// then replaces the sum, so it scores sqrt(lowerBoundPenalty).
		double size = max - min;
		double scale = 1.0 / size;
		double distance = 0.0;
		for (int i=0; i<normalizedPattern.getNumSamples(); i++) {
			double x = (timeSeries.getSampleAt(i + offset) - min) * scale;
			double y = normalizedPattern.getSampleAt(i);
			distance += (x-y) * (x-y);
			// Size and patternSize don't change inside the loop, so once a bound is crossed every
			// pass overwrites the sum. Example: pattern range 100, window range 50, ratio 0.5,
			// result sqrt(6).
			if (size / patternSize < lowerBound) {
				distance = lowerBoundPenalty;
			}
			if (size / patternSize > upperBound) {
				distance = upperBoundPenalty;
			}
		}
		// Both sides lie in 0..1, so an unpenalised distance is at most sqrt(P) for a P-sample
		// pattern.
		return Math.sqrt(distance);
	}

}
