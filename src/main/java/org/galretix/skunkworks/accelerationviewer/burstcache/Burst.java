/*
 * Parses one burst of acceleration data from its four text fields into a float array per axis. The
 * constructor first checks that the input is complete. It then parses the start date with
 * DateTools.dateFormatter and reads the sampling frequency. Next it maps each letter of the axes
 * string to a column position. Finally it splits the raw values into groups of that many, one
 * group per sample.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import org.joda.time.DateTime;
import org.galretix.skunkworks.accelerationviewer.DateTools;

public class Burst
{
    public final float[] xvalues;
    public final float[] yvalues;
    public final float[] zvalues;

    /**
     * Position of each axis inside a sample group, or -1 when the axes string lacks that axis, in
     * which case every sample of the axis stays 0.
     */
    int xMapping = -1;
    int yMapping = -1;
    int zMapping = -1;
    int numMappings = 0;

    public final double samplingFreqPerAxis;
    final double sampleTimePerAxis;
    public final int numSamples;
    final DateTime startDate;

    public Burst(BurstInput input) throws IncompleteBurstException
    {
        if (!input.isComplete())
        {
            throw new IncompleteBurstException("incomplete burst input");
        }

        startDate = DateTools.dateFormatter.parseDateTime(input.dateStr);
        samplingFreqPerAxis = Double.valueOf(input.samplingFreqPerAxisStr);
        // For example, 20 Hz gives 0.05 s between two samples of one axis.
        sampleTimePerAxis = 1d / samplingFreqPerAxis;
        final String axes = input.axesStr;

        this.numMappings = axes.length();
        if (this.numMappings < 0 || this.numMappings > 3)
        {
            throw new RuntimeException("unsupported number axes: " + this.numMappings);
        }
        // Letters are matched without regard to case. A repeated letter keeps its last position,
        // so "XZX" gives xMapping 2 and zMapping 1.
        for (int i = 0; i < this.numMappings; ++i)
        {
            final char m = axes.charAt(i);
            if (m == 'X' || m == 'x')
            {
                this.xMapping = i;
            }
            else if (m == 'Y' || m == 'y')
            {
                this.yMapping = i;
            }
            else if (m == 'Z' || m == 'z')
            {
                this.zMapping = i;
            }
            else
            {
                throw new RuntimeException("unknown axis: " + m);
            }
        }

        final String raw = input.rawStr;
        final String[] values = raw.split(" ");
        // Integer division counts only whole groups: "XYZ" with 7 values gives 2 samples.
        this.numSamples = values.length / this.numMappings;
        this.xvalues = new float[this.numSamples];
        this.yvalues = new float[this.numSamples];
        this.zvalues = new float[this.numSamples];
        int count = 0;
        // A partial last group of values is left out, as numSamples counts whole groups.
        for (int i = 0; i + this.numMappings <= values.length; i += this.numMappings)
        {
            double x = 0;
            double y = 0;
            double z = 0;
            if (this.xMapping >= 0)
            {
                // Double.valueOf throws NumberFormatException for a token that is not a number,
                // such as the empty token produced by two adjacent spaces.
                x = Double.valueOf(values[i + this.xMapping]);
            }
            if (this.yMapping >= 0)
            {
                y = Double.valueOf(values[i + this.yMapping]);
            }
            if (this.zMapping >= 0)
            {
                z = Double.valueOf(values[i + this.zMapping]);
            }
            this.xvalues[count] = (float) x;
            this.yvalues[count] = (float) y;
            this.zvalues[count] = (float) z;
            count++;
        }
    }
}
