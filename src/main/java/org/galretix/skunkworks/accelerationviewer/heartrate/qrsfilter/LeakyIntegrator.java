/*
 * First-order leaky integrator: each output is the input plus 0.9 times the previous output.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

public class LeakyIntegrator {
	double [] xv = new double[32];
	
	double filter(double input) 
	{ 
		double a = 0.9; // leaky factor
		xv[1] = xv[0]; 
		xv[0] = a*xv[1]+input;
		return xv[0];
	} 
}
