/*
 * Slides the unscaled pattern over a series. Each window scores the root of its summed squared
 * differences from the pattern, divided by the larger of the window's and the pattern's summed
 * squared deviations from their means, times 100. The window and pattern are not shifted to a
 * common level, so a constant offset between them raises the score.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patternmatching;

public class LinearPRDPatternScan {
	
	private final TimeSeries pattern;

	public LinearPRDPatternScan(TimeSeries pattern) {
		this.pattern = pattern;
	}
	
	public TimeSeries scan(TimeSeries timeSeries) {
		return scanPattern(timeSeries, pattern);
	}
	
	private TimeSeries scanPattern(TimeSeries timeSeries, TimeSeries pattern) {
		// N - P entries for window starts 0 to N - P - 1; a series as long as the pattern gives an
		// empty result.
		double [] distances = new double[timeSeries.getNumSamples() - pattern.getNumSamples()];
		for (int i=0; i<timeSeries.getNumSamples() - pattern.getNumSamples(); i++) {
			distances[i] = distance(timeSeries, i, pattern);
		}
		return new TimeSeries(0.0, distances);
	}

	/**
	 * Two passes, because the means must be known before the deviations from them can be summed.
	 */
	private double distance(TimeSeries timeSeries, int offset, TimeSeries pattern) {
		double xmean = 0.0;
		double ymean = 0.0;
		double xy = 0.0;
		for (int i=0; i<pattern.getNumSamples(); i++) {
			double x = timeSeries.getSampleAt(i + offset);
			double y = pattern.getSampleAt(i);
			xy += (x-y) * (x-y);
			xmean += x;
			ymean += y;
		}
		xmean /= pattern.getNumSamples();
		ymean /= pattern.getNumSamples();
		
		double xx = 0.0;
		double yy = 0.0;
		for (int i=0; i<pattern.getNumSamples(); i++) {
			double x = timeSeries.getSampleAt(i + offset);
			double y = pattern.getSampleAt(i);
			xx += (x-xmean) * (x-xmean);
			yy += (y-ymean) * (y-ymean);
		}
		// Example: xy 4, xx 100, yy 25 gives sqrt(4/100) * 100 = 20. If the window and pattern are
		// both constant, the divisor is 0 and the result is NaN or Infinity.
		return Math.sqrt(xy/Math.max(xx, yy)) * 100.0;
	}

	private double distancex(TimeSeries timeSeries, int offset, TimeSeries pattern) {
		double xmean = 0.0;
		double ymean = 0.0;
		double xy = 0.0;
		for (int i=0; i<pattern.getNumSamples(); i++) {
			double x = timeSeries.getSampleAt(i + offset);
			double y = pattern.getSampleAt(i);
			xy += Math.abs(x-y);
			xmean += x;
			ymean += y;
		}
		xmean /= pattern.getNumSamples();
		ymean /= pattern.getNumSamples();
		
		double xx = 0.0;
		double yy = 0.0;
		for (int i=0; i<pattern.getNumSamples(); i++) {
			double x = timeSeries.getSampleAt(i + offset);
			double y = pattern.getSampleAt(i);
			xx += Math.abs(x-xmean);
			yy += Math.abs(y-ymean);
		}
		return Math.sqrt(xy*xy/Math.max(xx*xx, yy*yy)) * 100.0;
	}
}
