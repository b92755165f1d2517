/*
 * Scales burst samples into the range -0.5 to +0.5 and runs the x values through a HeartRate to
 * find beats.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

import org.galretix.skunkworks.accelerationviewer.burstcache.BurstData;

public class HeartRateUtils {

	public static double[] preprocessBurstDataForHeartRate(float[] burstData) {
		// normalize to range -0.5 +0.5
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < burstData.length; i++) {
			min = Math.min(burstData[i], min);
			max = Math.max(burstData[i], max);
		}
		// Example: min 2 and max 6 map 2 to -0.5, 4 to 0 and 6 to +0.5; a flat signal has range
		// zero and becomes all zeros, avoiding division by zero.
		double dim = max - min;
		double[] values = new double[burstData.length];
		if (dim != 0) {
			for (int i = 0; i < burstData.length; i++) {
				values[i] = (burstData[i] - min) / dim - 0.5;
			}
		} else {
			for (int i = 0; i < burstData.length; i++) {
				values[i] = 0;
			}
		}
		return values;
	}

	public static HeartRate createHeartRate(BurstData burstData) {
		HeartRate heartRate = new HeartRate(burstData.samplingFreqPerAxis, burstData.numSamples);
		// Processing here means the returned object's beat getters are ready to use.
		heartRate.process(HeartRateUtils.preprocessBurstDataForHeartRate(burstData.xvalues));
		return heartRate;
	}

	
	
}
