package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * QRS detection in the manner of Pan &amp; Tompkins: high pass and low pass filter,
 * absolute value, averaging and a simple peak and valley search.
 * 
 * Only the sampling frequencies 177.83 Hz and 56.23 Hz are accepted.
 */
public class HeartRate2 {
	private final double samplingFreq;
	private final int numSamples;
	final Filter filter;
	private final double[] values;
	public final double[] peaks;
	List<Integer> peakTimes = new ArrayList<Integer>();
	public final double[] valleys;
	List<Integer> valleyTimes = new ArrayList<Integer>();
	private double[] debugValues;

	public HeartRate2(double samplingFreq, int numSamples) {
		this.samplingFreq = samplingFreq;
		this.numSamples = numSamples;
		values = new double[numSamples];
		peaks = new double[numSamples];
		valleys = new double[numSamples];
		if (Math.abs(samplingFreq - 177.83) < 0.005) { 
			filter = new Filter_177_83_HZ();
		} else if (Math.abs(samplingFreq - 56.23) < 0.005) {
			filter = new Filter_56_23_HZ();
		} else {
			throw new RuntimeException("unhandled sampling freq: " + samplingFreq);
		}
	}

	/**
	 * samples must hold at least numSamples values. peakTimes and valleyTimes grow on every call,
	 * so use one instance per burst.
	 */
	public void process(double[] samples) {
		
		// high pass filter
		Filter_177_83_HZ_revamp filter2 = new Filter_177_83_HZ_revamp();
		filter.clear();
		for (int i = 0; i < numSamples; i++) {
			values[i] = (float) filter2.filter_highpass_60(samples[i]);
			if (i < 4) {
				values[i] = 0; // drop the filter's first samples
			}
		}

		// low pass filter: use filtered data from highpass filter
		filter.clear();
		for (int i = 0; i < numSamples; i++) {
			values[i] = (float) filter2.filter_lowpass_60(values[i]);
			if (i < 4) {
				values[i] = 0; // drop the filter's first samples
			}
		}
		
		// absolute value
		for (int i = 0; i < numSamples; i++) {
			// Rectifying keeps amplitude linear, so the thresholds below scale with signal size
			// instead of its square.
			values[i] = Math.abs(values[i]);
		}
		
		
		// average filter
		double[] xv = new double[6];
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
		
		// simple peak and valley finder
		
		// determine min and max values to calc thresholds for peaks and valleys
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			min = Math.min(min, values[i]);
			max = Math.max(max, values[i]);
		}
		System.out.println("min: " + min);
		System.out.println("max: " + max);
		// Thresholds follow this burst's range, not a fixed level: e.g. min 0 and max 0.05 give a
		// peak threshold of 0.01 and a valley threshold of 0.005.
		double peakThreshold = min + (max - min) * 0.20;
		double valleyThreshold = min + (max - min) * 0.10;
		System.out.println("valleyThreshold: " + valleyThreshold);
		
		// -9999 lets the first peak pass the spacing check.
		int lastPeak = -9999;
		peaks[0] = 0;
		// numSamples of 0 throws here.
		peaks[numSamples-1] = 0;
		for (int i = 1; i < numSamples-1; i++) {
			// check if simple peak
			double a = values[i-1];
			double b = values[i];
			double c = values[i+1];
			if ((b > a) && (b > c) && b > 0.5 * (a+c) && b > peakThreshold) {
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
		
		// Valleys are found independently of peaks, so the two counts need not match.
		int lastValley = -9999;
		valleys[0] = 0;
		valleys[numSamples-1] = 0;
		for (int i = 1; i < numSamples-1; i++) {
			// check if simple valley
			double a = values[i-1];
			double b = values[i];
			double c = values[i+1];
			if ((b < a) && (b < c) && b < 0.5 * (a+c) && b < valleyThreshold) {
				if (i - lastValley > 10) {
					valleys[i] = 1;
					lastValley = i;
					valleyTimes.add(i);
				} else {
					valleys[i] = 0;	
				}
			} else {
				valleys[i] = 0;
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
	
	/**
	 * Counts peaks only; valleys play no part in the beat statistics.
	 */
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
