/*
 * Combines per-axis earth mover's distances between spectra with the differences of spectrum sums
 * and of axis means into one Euclidean-style distance.
 */
package org.galretix.skunkworks.accelerationviewer.cluster;

import de.dev3dyne.skunkworks.shared.math.EMD;

public class EMDDistanceFunction implements DistanceFunction<BurstPreprocessor.PreprocessedBurst> { 
	
	boolean useEMD = true;
	boolean useSumDistance = true;
	boolean useMeanDistance = true;
	
	public EMDDistanceFunction() {
		super();
	}
	
	@Override
	public double distance(BurstPreprocessor.PreprocessedBurst a, BurstPreprocessor.PreprocessedBurst b) {
		double d = 0;
		
		if (useEMD) {
			double dx = EMD.emd(a.xvalues, b.xvalues);
			double dy = EMD.emd(a.yvalues, b.yvalues);
			double dz = EMD.emd(a.zvalues, b.zvalues);
			
			d += dx*dx; d += dy*dy; d += dz*dz;
		}
		
		if (useSumDistance) {
			d += (a.xsum-b.xsum)*(a.xsum-b.xsum);
			d += (a.ysum-b.ysum)*(a.ysum-b.ysum);
			d += (a.zsum-b.zsum)*(a.zsum-b.zsum);
		}
		
		if (useMeanDistance) {
			d += (a.xmean-b.xmean)*(a.xmean-b.xmean);
			d += (a.ymean-b.ymean)*(a.ymean-b.ymean);
			d += (a.zmean-b.zmean)*(a.zmean-b.zmean);
		}
		
		// All nine squared terms share one square root, e.g. terms of 9, 16 and 0 give 5.
		d = Math.sqrt(d);
		return d;
	}

}
