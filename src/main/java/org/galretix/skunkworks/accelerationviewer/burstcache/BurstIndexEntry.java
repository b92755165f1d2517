/*
 * A serializable summary of one burst, stored in the index file. It holds the offsets of its line
 * in the CSV, its start and end times in milliseconds, its sample count and the bounds of each
 * axis.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import java.io.Serializable;

public class BurstIndexEntry implements Serializable
{
    /**
     * The serialized form in saved index files must match this class for them to load.
     */
    private static final long serialVersionUID = 4L;
    public int burstNo;
    public long fileOfsStart;
    public long fileOfsEnd;
    public long timeStart;
    public long timeEnd;
    public float xmin;
    public float xmax;
    public float ymin;
    public float ymax;
    public float zmin;
    public float zmax;
    public int numSamples;
}
