/*
 * Holds one burst's samples as three float arrays of equal length, together with its sampling
 * frequency and axis positions, in the form BurstIndex.readBurstData returns.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

public class BurstData
{
    public final float[] xvalues;
    public final float[] yvalues;
    public final float[] zvalues;

    public final double samplingFreqPerAxis;
    public final int numSamples;

    public final int xMapping;
    public final int yMapping;
    public final int zMapping;

    /**
     * Only allocates the arrays at numSamples length, and the caller fills them. The mappings
     * follow Burst, with -1 for an absent axis.
     */
    BurstData(int numSamples, double samplingFreqPerAxis, int xMapping, int yMapping, int zMapping)
    {
        this.numSamples = numSamples;
        this.samplingFreqPerAxis = samplingFreqPerAxis;
        this.xMapping = xMapping;
        this.yMapping = yMapping;
        this.zMapping = zMapping;

        this.xvalues = new float[this.numSamples];
        this.yvalues = new float[this.numSamples];
        this.zvalues = new float[this.numSamples];
    }
}
