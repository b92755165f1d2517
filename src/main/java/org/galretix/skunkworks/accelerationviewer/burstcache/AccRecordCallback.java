/*
 * Turns each CSV record into a summary BurstIndexEntry and appends it to a list owned by the
 * caller. record() is the per-record hook. Because this callback is itself the AbstractRecord
 * being read, it passes itself to the RecordToBurst adapter. createAccBurst then derives the line
 * offsets, the time span and the bounds of each axis. A record whose burst input is incomplete
 * adds nothing.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import java.util.List;

import org.galretix.client.rest.RecordCallbackDefault;
import org.galretix.skunkworks.accelerationviewer.model.Interval;

final class AccRecordCallback extends RecordCallbackDefault
{
    /**
     * Shared with CreateBurstIndex, which sorts and saves the list once parsing ends.
     */
    private final List<BurstIndexEntry> bursts;

    private final RecordToBurst adapter;

    AccRecordCallback(final List<BurstIndexEntry> bursts, final RecordToBurst adapter)
    {
        this.bursts = bursts;
        this.adapter = adapter;
    }

    @Override
    protected void record() throws Exception
    {
        try
        {
            // An IncompleteBurstException from here skips the record, so the list only gets
            // entries for complete bursts.
            final Burst input = adapter.convert(this);
            final BurstIndexEntry accBurst = this.createAccBurst(input);
            bursts.add(accBurst);
        }
        catch (final IncompleteBurstException e)
        { // ignore
        }
    }

    private BurstIndexEntry createAccBurst(final Burst input) throws Exception, NumberFormatException
    {
        BurstIndexEntry accBurst = new BurstIndexEntry();
        // These are the offsets of the current record's line as the base callback reports them;
        // BurstIndex later seeks to them to re-read just this line.
        accBurst.fileOfsStart = this.getLineStart();
        accBurst.fileOfsEnd = this.getLineEnd();
        accBurst.timeStart = input.startDate.getMillis();
        final Interval xrange = new Interval();
        final Interval yrange = new Interval();
        final Interval zrange = new Interval();
        xrange.clear();
        yrange.clear();
        zrange.clear();
        for (int i = 0; i < input.numSamples; ++i)
        {
            final double x = input.xvalues[i];
            final double y = input.yvalues[i];
            final double z = input.zvalues[i];
            xrange.add(x);
            yrange.add(y);
            zrange.add(z);
        }
        // Each bound is the m_min or m_max of that axis's Interval after every sample has been
        // added, narrowed to float.
        accBurst.xmin = (float) xrange.m_min;
        accBurst.xmax = (float) xrange.m_max;
        accBurst.ymin = (float) yrange.m_min;
        accBurst.ymax = (float) yrange.m_max;
        accBurst.zmin = (float) zrange.m_min;
        accBurst.zmax = (float) zrange.m_max;
        // Adds the burst duration in milliseconds: at 20 Hz per axis, sampleTimePerAxis is 0.05 s,
        // so 40 samples give 1000 × 0.05 × 40 = 2000 ms.
        accBurst.timeEnd = accBurst.timeStart + (long) (1000.0d * input.sampleTimePerAxis * input.numSamples);
        accBurst.numSamples = input.numSamples;
        return accBurst;
    }
}
