package org.galretix.skunkworks.accelerationviewer.heartrate.patternmatching;

import org.galretix.skunkworks.accelerationviewer.model.Interval;

public class TimeSeries {
	
	private final double frequency;
	private final double [] samples;
	
	/**
	 * Stores the array reference itself, so later changes by the caller show through.
	 */
	public TimeSeries(double frequency, double [] samples) {
		this.frequency = frequency;
		this.samples = samples;
	}
	
	/**
	 * Splits on single spaces, so a doubled, leading or trailing space yields an empty token and
	 * Double.valueOf throws NumberFormatException.
	 */
	public static TimeSeries create(double frequency, String rawSampleStr) {
		String [] parts = rawSampleStr.split(" ");
		double [] samples = new double[parts.length];
		for (int i=0; i<parts.length; i++) {
			samples[i] = Double.valueOf(parts[i]);
		}
		return new TimeSeries(frequency, samples);
	}
	
	public int getNumSamples() {
		return samples.length;
	}

	public double getFrequency() {
		return frequency;
	}

	public double getSampleAt(int i) {
		return samples[i];
	}
	
	public float [] toFloatArray() {
		float [] tmp = new float[samples.length];
		for (int i=0; i<samples.length; i++) {
			tmp[i] = (float) samples[i];
		}
		return tmp;
	}
	
	public double [] toDoubleArray() {
		return samples.clone();
	}
	
	/**
	 * begin is inclusive and end exclusive: 34 and 44 give 10 samples. With end < begin, the array
	 * size is negative and this throws.
	 */
	public static TimeSeries create(TimeSeries timeSeries, int begin, int end) {
		double [] samples = new double[end-begin];
		for (int i=begin; i<end; i++) {
			samples[i - begin] = timeSeries.getSampleAt(i);
		}
		return new TimeSeries(timeSeries.getFrequency(), samples);
	}
	
	/**
	 * percent is a factor that picks samples at the truncated index i*s, without interpolation.
	 * Example: 10 samples at 0.5 give 5 outputs, s = 2, indices 0,2,4,6,8. At 1.5, samples repeat
	 * (indices 0,0,1,2,2,…). The value of s is printed to standard output.
	 */
	public static TimeSeries resample(TimeSeries timeSeries, double percent) {
		int outputNum = (int) (timeSeries.getNumSamples() * percent);
		double [] samples = new double[outputNum];
		double s = ((double) timeSeries.getNumSamples() / outputNum);
		System.out.println(s);
		for (int i=0; i<outputNum; i++) {
			samples[i] = timeSeries.getSampleAt((int) (i * s));
		}
		return new TimeSeries(timeSeries.frequency, samples);
	}
	
	/**
	 * An empty series yields Interval(Double.MAX_VALUE, -Double.MAX_VALUE).
	 */
	public static Interval getBounds(TimeSeries timeSeries) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int i=0; i<timeSeries.getNumSamples(); i++) {
			min = Math.min(min, timeSeries.getSampleAt(i));
			max = Math.max(max, timeSeries.getSampleAt(i));
		}
		return new Interval(min, max);
	}
	
	/**
	 * Maps the minimum to 0 and the maximum to 1; a constant series gives an infinite scale and
	 * every sample becomes NaN.
	 */
	public static TimeSeries normalize(TimeSeries timeSeries) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int i=0; i<timeSeries.getNumSamples(); i++) {
			min = Math.min(min, timeSeries.getSampleAt(i));
			max = Math.max(max, timeSeries.getSampleAt(i));
		}
		double scale = 1.0 / (max-min);
		double [] samples = new double[timeSeries.getNumSamples()];
		for (int i=0; i<timeSeries.getNumSamples(); i++) {
			samples[i] = (timeSeries.getSampleAt(i) - min) * scale;
		}
		return new TimeSeries(timeSeries.getFrequency(), samples);
	}
	
	public static TimeSeries scale(TimeSeries timeSeries, double scale) {
		double [] samples = new double[timeSeries.getNumSamples()];
		for (int i=0; i<timeSeries.getNumSamples(); i++) {
			samples[i] = timeSeries.getSampleAt(i) * scale;
		}
		return new TimeSeries(timeSeries.getFrequency(), samples);
	}

	/**
	 * Prints all samples on one line, each followed by a space.
	 */
	public static void print(TimeSeries timeSeries) {
		for (int i=0; i<timeSeries.getNumSamples(); i++) {
			System.out.print(timeSeries.getSampleAt(i) + " ");
		}
		System.out.println("");
	}

	/**
	 * Rotates left cyclically: offset 1 turns [a,b,c] into [b,c,a], and an offset of N or more
	 * wraps around through the modulo.
	 */
	public static TimeSeries shift(TimeSeries timeseries, int offset) {
		if (offset < 0) {
			throw new IllegalArgumentException("offset must not be negative!");
		}
		double [] tmp = new double[timeseries.getNumSamples()];
		for (int i=0; i<timeseries.getNumSamples(); i++) {
			tmp[i] = timeseries.getSampleAt((i+offset) % timeseries.getNumSamples());
		}
		return new TimeSeries(timeseries.getFrequency(), tmp);
	}

}
