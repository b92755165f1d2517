package org.galretix.skunkworks.accelerationviewer.model;

import org.galretix.skunkworks.accelerationviewer.model.attributes.IntervalAttribute;

/**
 * Gives the chart the values of one time window: get() selects the window, the other methods
 * read its channels (1..3 acceleration x, y, z, 4 height; 8 burst start, 9 pick state).
 */
public interface DataSampler {
    long getStartTime();

    long getEndTime();

    boolean get(long timeStart, long timeEnd);

    void getX(Interval out);

    void getY(Interval out);

    void getZ(Interval out);

    void getH(Interval out);

    void getChannel(int channel, Interval out);

    Interval getChannelRange(int channel);

    boolean getChannelBool(int channel);

    void getChannelIntervalAttribute(IntervalAttribute attribute, Interval out);
}
