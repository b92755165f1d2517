package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * QRS detection in the manner of Pan &amp; Tompkins: high pass and low pass filter,
 * squaring, integration and a simple peak search.
 * 
 * Only the sampling frequencies 177.83 Hz and 56.23 Hz are supported.
 */
public class HeartRate {
	private final double samplingFreq;
	private final int numSamples;
	final Filter filter;
	private final double[] values;
	public final double[] peaks;
	List<Integer> peakTimes = new ArrayList<Integer>();
	private double[] debugValues;

	/**
	 * Any other rate throws; the tolerance of 0.005 Hz accepts 177.83 and 56.23 only.
	 */
	public HeartRate(double samplingFreq, int numSamples) {
		this.samplingFreq = samplingFreq;
		this.numSamples = numSamples;
		values = new double[numSamples];
		peaks = new double[numSamples];
		if (Math.abs(samplingFreq - 177.83) < 0.005) {
			filter = new Filter_177_83_HZ();
		} else if (Math.abs(samplingFreq - 56.23) < 0.005) {
			filter = new Filter_56_23_HZ();
		} else {
			throw new RuntimeException("unhandled sampling freq: " + samplingFreq);
		}
	}

	/**
	 * samples must hold at least numSamples values. peakTimes is appended to on every call, so
	 * reuse an instance only for one burst.
	 */
	public void process(double[] samples) {
		
		// high pass filter
		
		filter.clear();
		for (int i = 0; i < numSamples; i++) {
			values[i] = (float) filter.filter_highpass_20(samples[i]);
		}

		// low pass filter: use filtered data from highpass filter
		filter.clear();
		for (int i = 0; i < numSamples; i++) {
			values[i] = (float) filter.filter_lowpass_20(values[i]);
		}
		
		// square it
		for (int i = 0; i < numSamples; i++) {
			// Squaring makes every value non-negative and weights large swings far more than small
			// ones.
			values[i] = values[i] * values[i];
		}
		
		// leaky integrator
		LeakyIntegrator avg = new LeakyIntegrator();
		for (int i = 0; i < numSamples; i++) {
			values[i] = (float) avg.filter(values[i]);
		}
		
		// average filter
		double[] xv = new double[6];
		// The first five outputs average in the zeros that start in xv.
		for (int i = 0; i < numSamples; i++) {
			xv[0] = xv[1];
			xv[1] = xv[2];
			xv[2] = xv[3];
			xv[3] = xv[4];
			xv[4] = xv[5];
			xv[5] = values[i];
			values[i] = (float) ((xv[0] + xv[1] + xv[2] + xv[3] + xv[4] + xv[5]) / 6);
		}

		copyDebug(values);
		
		// simple peak finder
		int lastPeak = -9999;
		peaks[0] = 0;
		// numSamples of 0 throws here.
		peaks[numSamples-1] = 0;
		for (int i = 1; i < numSamples-1; i++) {
			// check if simple peak
			double a = values[i-1];
			double b = values[i];
			double c = values[i+1];
			// The 0.0025 threshold assumes input scaled to -0.5..+0.5.
			if ((b > a) && (b > c) && b > 0.5 * (a+c) && b > 0.0025) {
				// Accepted peaks are at least 11 samples apart: about 62 ms at 177.83 Hz, 196 ms
				// at 56.23 Hz.
				if (i - lastPeak > 10) {
					peaks[i] = 1;
					lastPeak = i;
					peakTimes.add(i);
				} else {
					peaks[i] = 0;	
				}
			} else {
				peaks[i] = 0;
			}
		}
	}

	private void copyDebug(double[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == Double.NaN) {
				throw new RuntimeException("NaN");
			}
		}
		debugValues = ArrayUtils.clone(values);
	}
	
	public int getBeatCount() {
		return peakTimes.size();
	}
	
	/**
	 * Return the delta times between beats.
	 * 
	 * A value of 1 means the time between beats is 1 second.
	 * A value of 0.5 means the time between beats is 0.5 seconds.
	 */
	public double[] getTimesBetweenBeats() {
		List<Double> times = new ArrayList<Double>();
		if (peakTimes.size() >= 2) {
			for (int i = 0; i < peakTimes.size()-1; i++) {
				int s1 = peakTimes.get(i);
				int s2 = peakTimes.get(i+1);
				int diff = s2 - s1;
				// Sample gap over rate gives seconds, e.g. 178 samples at 177.83 Hz is about 1.0
				// s.
				double freq = (double)diff / samplingFreq;
				times.add(freq);
			}
		}
		return ArrayUtils.toPrimitive(times.toArray(new Double[times.size()]));
	}
	
	public double getAverageTimeBetweenBeats() {
		if (peakTimes.size() < 2) {
			return 0;
		}
		double avgfreq = 0;
		for (int i = 0; i < peakTimes.size()-1; i++) {
			int s1 = peakTimes.get(i);
			int s2 = peakTimes.get(i+1);
			int diff = s2 - s1;
			double freq = (double)diff / samplingFreq;
			avgfreq += freq;
		}
		avgfreq /= (peakTimes.size() - 1);
		return avgfreq;
	}


	/**
	 * 0 when fewer than two beats; e.g. a 0.5 s average gives 120 bpm.
	 */
	public double getBeatsPerMinute() {
		double averageTimeBetweenBeats = getAverageTimeBetweenBeats();
		if (averageTimeBetweenBeats == 0) {
			return 0;
		} else {
			return 60 / averageTimeBetweenBeats;
		}
	}

	public double getDebugValue(int i) {
		if (debugValues == null) {
			return 0;
		}
		return debugValues[i];
	}
	
	
}
