/*
 * Measures burst distance as the sum of per-axis Euclidean distances between spectra; with the
 * default flags the sum and mean terms are left out.
 */
package org.galretix.skunkworks.accelerationviewer.cluster;

public class SimpleDistanceFunction implements DistanceFunction<BurstPreprocessor.PreprocessedBurst> {
	
	boolean useEMD = true;
	boolean useSumDistance = false;
	boolean useMeanDistance = false;
	
	public SimpleDistanceFunction() {
		super();
	}
	
	@Override
	public double distance(BurstPreprocessor.PreprocessedBurst a, BurstPreprocessor.PreprocessedBurst b) {
		double d = 0;
		
		if (useEMD) {
			double dx = 0; double dy = 0; double dz = 0;
			// The loop runs over the length of a's X spectrum, so b and the other axes of both
			// bursts must be at least that long.
			for (int i=0; i<a.xvalues.length; i++) {
				dx += (a.xvalues[i] - b.xvalues[i])*(a.xvalues[i] - b.xvalues[i]);
				dy += (a.yvalues[i] - b.yvalues[i])*(a.yvalues[i] - b.yvalues[i]);
				dz += (a.zvalues[i] - b.zvalues[i])*(a.zvalues[i] - b.zvalues[i]);
			}
			dx = Math.sqrt(dx);
			dy = Math.sqrt(dy);
			dz = Math.sqrt(dz);
			
			// Axis distances are added rather than squared, e.g. 3, 4 and 0 give 7; any enabled
			// sum or mean terms are added squared with no root.
			d = dx+dy+dz;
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
		
		return d;
	}

}
