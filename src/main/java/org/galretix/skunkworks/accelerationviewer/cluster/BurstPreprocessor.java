/*
 * Turns acceleration bursts into per-axis normalized spectra for clustering and drops bursts with
 * almost no signal. For each burst it reads a power-of-two window of X, Y and Z samples, scales
 * them down, removes each axis mean and keeps the lower half of the FFT output. For each burst it
 * keeps, outputNames receives that burst's inputNames entry, so the two stay index-aligned with
 * the returned list; inputNames must be at least as long as inputBursts.
 */
package org.galretix.skunkworks.accelerationviewer.cluster;

import de.dev3dyne.skunkworks.shared.math.Bits;
import de.dev3dyne.skunkworks.shared.math.Correlation;
import de.dev3dyne.skunkworks.shared.math.FFT;

import java.util.ArrayList;
import java.util.List;

import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public class BurstPreprocessor {

	public static class PreprocessedBurst {
		public double xmean; public double ymean; public double zmean;
		public double[] xvalues; public double[] yvalues; public double[] zvalues;
		public double xsum; public double ysum; public double zsum;
	}

	public static List<PreprocessedBurst> preprocess(List<AccelerationBurst> inputBursts, EventTimeSpace.BurstDataAccess bda, List<Integer> inputNames, List<Integer> outputNames) {
		List<PreprocessedBurst> preprocessedBursts = new ArrayList<PreprocessedBurst>();
		boolean useNormalize = true;

		boolean useRemove = true;
		int remove = 0;

		for (int k=0; k<inputBursts.size(); k++) {
			AccelerationBurst b = inputBursts.get(k);			

			// Window length is half the power of two returned for the sample count; if that call
			// yields 1024 for 1000 samples, the window is 512.
			int dim = Bits.upper_power_of_two(b.getNumSamples())/2;

			// Index k ties inputBursts and inputNames together. bda must be set to the burst's own
			// number before its samples are read.
			bda.setBurstNo(b.burstNo);
			double[] xvalues = bda.getSamplesX(dim);
			double[] yvalues = bda.getSamplesY(dim);
			double[] zvalues = bda.getSamplesZ(dim);

			for (int i=0; i<dim; i++) {
				xvalues[i] /= 0x1000;
				yvalues[i] /= 0x1000;
				zvalues[i] /= 0x1000;
			}

			double xmean = Correlation.mean(xvalues);
			double ymean = Correlation.mean(yvalues);
			double zmean = Correlation.mean(zvalues);

			// Removing the mean before the FFT keeps the constant offset out of the spectrum; the
			// means themselves are stored in the result.
			for (int i=0; i<dim; i++) {
				xvalues[i] -= xmean;
				yvalues[i] -= ymean;
				zvalues[i] -= zmean;
			}

			xvalues = FFT.fft_lower_half(xvalues);
			yvalues = FFT.fft_lower_half(yvalues);
			zvalues = FFT.fft_lower_half(zvalues);

			// Halved to the spectrum length that the normalization loop walks, e.g. 512 becomes
			// 256.
			dim /= 2;

			double xsum = Correlation.sum(xvalues);
			double ysum = Correlation.sum(yvalues);
			double zsum = Correlation.sum(zvalues);

			// A burst is dropped only when all three spectrum sums are below 1.0; it then adds
			// nothing to either output list.
			if (useRemove && xsum < 1.0 && ysum < 1.0 && zsum < 1.0) {
				remove++;				
			} else {

				// normalize
				if (useNormalize) {
					// A flat axis has an all zero spectrum, which stays as it is.
					double xscale = xsum > 0 ? 1.0/xsum : 1.0;
					double yscale = ysum > 0 ? 1.0/ysum : 1.0;
					double zscale = zsum > 0 ? 1.0/zsum : 1.0;
					// After scaling, each kept axis spectrum sums to 1, while xsum, ysum and zsum
					// keep the totals from before scaling.
					for (int i=0; i<dim; i++) {
						xvalues[i] *= xscale;
						yvalues[i] *= yscale;
						zvalues[i] *= zscale;
					}
				}

				PreprocessedBurst pb = new PreprocessedBurst();
				pb.xmean = xmean; pb.ymean = ymean; pb.zmean = zmean;
				pb.xvalues = xvalues; pb.yvalues = yvalues; pb.zvalues = zvalues;
				pb.xsum = xsum; pb.ysum = ysum; pb.zsum = zsum;

				preprocessedBursts.add(pb);
				outputNames.add(inputNames.get(k));

			}

		}

		// Prints a count to standard output, e.g. "removed 3 of 40 bursts".
		System.out.format("removed %d of %d bursts\n",remove,inputBursts.size());

		return preprocessedBursts;
	}

}
