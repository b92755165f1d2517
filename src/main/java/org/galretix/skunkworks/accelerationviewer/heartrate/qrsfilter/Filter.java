/*
 * Per-sample low-pass and high-pass filtering; HeartRate calls clear() before each pass over a
 * signal.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

public interface Filter {
	double filter_lowpass_20(double value);
	double filter_highpass_20(double v);
	void clear();
}
