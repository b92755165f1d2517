package org.galretix.skunkworks.accelerationviewer.model;

/**
 * An annotation of a time or a time range, in a layer and of a category, both by id.
 */
public class Annotation {
    public long m_startTime;
    public long m_endTime;
    public String m_layerId;
    public String m_categoryId;

    public String getLayerId() {
        return m_layerId;
    }

    public String getCategoryId() {
        return m_categoryId;
    }

    /**
     * A single time annotation has its end equal to its start.
     */
    public boolean hasRange() {
        return m_endTime != m_startTime;
    }

    /**
     * True when the annotation has a time inside start..end, both included.
     */
    public boolean covers(long start, long end) {
        return m_startTime <= end && m_endTime >= start;
    }
}
