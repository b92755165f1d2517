package org.galretix.skunkworks.accelerationviewer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One acceleration burst as the index describes it: its time span, its place on the sample axis,
 * its value ranges and the GPS events that fall into it.
 */
public class AccelerationBurst {
    /** position in the event space, the key of the data cache and attribute arrays */
    public int burstNo;
    public long m_startTime;
    public long m_endTime;
    /** first sample of this burst on the sample axis */
    public long m_startSample;
    public long m_numSamples;
    public Interval m_xrange = new Interval();
    public Interval m_yrange = new Interval();
    public Interval m_zrange = new Interval();
    public final List<GpsEvent> m_gpsEvents = new ArrayList<GpsEvent>();
    /** indexes of m_gpsEvents in the event space's GPS event list */
    public final List<Integer> indexGpsEvents = new ArrayList<Integer>();
    /** true while the burst is picked, e.g. in a cluster view; the chart marks it */
    public boolean m_pickstate;

    public int getNumSamples() {
        return (int) m_numSamples;
    }

    /**
     * Time in millis of sample j, the samples spread evenly from start to end time.
     */
    public long getSampleTime(int j) {
        if (m_numSamples == 0) {
            return m_startTime;
        }
        return m_startTime + (m_endTime - m_startTime) * j / m_numSamples;
    }

    public static int compare(AccelerationBurst e1, AccelerationBurst e2) {
        return Long.compare(e1.m_startSample, e2.m_startSample);
    }

    public static int compareStartTime(AccelerationBurst e1, AccelerationBurst e2) {
        return Long.compare(e1.m_startTime, e2.m_startTime);
    }
}
