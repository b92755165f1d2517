package org.galretix.skunkworks.accelerationviewer.heartrate.qrsfilter;

import org.galretix.client.rest.AbstractRecord;
import org.galretix.skunkworks.accelerationviewer.burstcache.Burst;
import org.galretix.skunkworks.accelerationviewer.burstcache.BurstInput;
import org.galretix.skunkworks.accelerationviewer.burstcache.IncompleteBurstException;
import org.galretix.skunkworks.accelerationviewer.burstcache.RecordToBurst;

/**
 * Turns an ECG record into a Burst: x values keep the single channel, and y values become 128 at
 * each sample where a beat was detected and 0 elsewhere.
 */
public class EcgRecordToBurstInputAdapterWithQrsFilter implements RecordToBurst {
	private static final String OLD_START_TIMESTAMP = "start-timestamp";
	private static final String ECG_SAMPLING_FREQUENCY = "ecg-sampling-frequency";
	private static final String ECG_RAW = "ecg-raw";

	@Override
	public Burst convert(AbstractRecord record) throws IncompleteBurstException {
		// ECG records have one channel, so the burst is built with a single axis.
		String axesStr = "X";
		String samplingFreqPerAxisStr = getValue(record, ECG_SAMPLING_FREQUENCY);
		String rawStr = getValue(record, ECG_RAW);
		String dateStr = getValue(record, OLD_START_TIMESTAMP);
		
		// first pass
		BurstInput input = new BurstInput(axesStr, samplingFreqPerAxisStr, rawStr, dateStr);
		Burst burst = new Burst(input);
		
		// remove drift
		float[] xx = removeDriftNaive(burst.xvalues);

		// Values are rescaled to -0.5..+0.5 before filtering, because HeartRate uses a fixed
		// absolute peak threshold.
		double[] values = HeartRateUtils.preprocessBurstDataForHeartRate(xx);
		
		HeartRate heartRate = new HeartRate(burst.samplingFreqPerAxis, burst.numSamples);
		heartRate.process(values);
		
		// copy to y values
		for (int i = 0; i < burst.numSamples; i++) {
			// we need to amplify the values. why? because the values are
			// small and just look ugly
			burst.yvalues[i] = (float)(128 * heartRate.peaks[i]);
		}
		
		return burst;
	}

	
	/**
	 * Subtracts a moving average of up to 70 samples around each value; near the ends the window
	 * is cut short, e.g. at index 0 it spans samples 0 to 34.
	 */
	private float[] removeDriftNaive(float[] xvalues) {
		// for every entry we calculate the average of the neighbours and
		// subtract that from the original value to generate the new value
		float[] fixed = new float[xvalues.length];
		int size = 70;
		for (int i = 0; i < xvalues.length; i++) {
			int start = Math.max(0, i-size/2);
			int end = Math.min(xvalues.length, i+size/2);
			for (int j = start; j < end; j++) {
				fixed[i] += xvalues[j];
			}
			// The window always contains sample i, so end - start is at least 1.
			fixed[i] /= end - start;
		}
		// and now subtract
		for (int i = 0; i < xvalues.length; i++) {
			fixed[i] = xvalues[i] - fixed[i];
		}
		return fixed;
	}

	public static double mean(float[] values) {
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		sum /= values.length;
		return sum;
	}

	
	/**
	 * A missing column throws, which makes the whole record fail conversion.
	 */
	private String getValue(AbstractRecord record, String first) {
		String value = record.getValue(first);
		if (value != null) {
			return value;
		} else {
			throw new RuntimeException("column " + first + " not found.");
		}
	}
}
