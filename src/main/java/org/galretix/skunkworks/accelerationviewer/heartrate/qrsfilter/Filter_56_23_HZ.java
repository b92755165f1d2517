package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

/**
 * Second order Butterworth low and high pass with a 20 Hz corner at a sampling rate of 56.23 Hz
 * (bilinear transform): y = b0*x0 + b1*x1 + b2*x2 - a1*y1 - a2*y2.
 */
public class Filter_56_23_HZ implements Filter {
	static final double LOWPASS_B0 = 0.5190851203710506;
	static final double HIGHPASS_B0 = 0.12323271129023462;
	static final double A1 = 0.7917048181616319;
	static final double A2 = 0.28463566332257034;

	double [] xv = new double[3];
	double [] yv = new double[3];

	public double filter_lowpass_20(double value)
	{
		return filter(value, LOWPASS_B0, 2 * LOWPASS_B0, LOWPASS_B0);
	}

	public double filter_highpass_20(double v)
	{
		return filter(v, HIGHPASS_B0, -2 * HIGHPASS_B0, HIGHPASS_B0);
	}

	private double filter(double input, double b0, double b1, double b2)
	{
		xv[2] = xv[1]; xv[1] = xv[0];
		xv[0] = input;
		yv[2] = yv[1]; yv[1] = yv[0];
		yv[0] = b0*xv[0] + b1*xv[1] + b2*xv[2] - A1*yv[1] - A2*yv[2];
		return yv[0];
	}

	public void clear()
	{
		xv = new double[3];
		yv = new double[3];
	}
}
