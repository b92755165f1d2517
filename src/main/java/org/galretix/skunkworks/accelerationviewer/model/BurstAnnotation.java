package org.galretix.skunkworks.accelerationviewer.model;

/**
 * An annotation over a run of bursts, from the start burst to the end burst, both included. The
 * bursts are kept by index and by start time; -1 marks a start time that is not known.
 */
public class BurstAnnotation {
    int m_startBurstIndex;
    int m_endBurstIndex;
    public String m_layer;
    String m_category;
    public long startBurstStartTime;
    public long endBurstStartTime;

    public BurstAnnotation(int startBurstIndex, int endBurstIndex, String layer, String category,
            long startBurstStartTime, long endBurstStartTime) {
        m_startBurstIndex = startBurstIndex;
        m_endBurstIndex = endBurstIndex;
        m_layer = layer;
        m_category = category;
        this.startBurstStartTime = startBurstStartTime;
        this.endBurstStartTime = endBurstStartTime;
    }

    public int getStartBurstIndex() {
        return m_startBurstIndex;
    }

    public int getEndBurstIndex() {
        return m_endBurstIndex;
    }

    public String getLayerName() {
        return m_layer;
    }

    public void setLayerName(String layer) {
        m_layer = layer;
    }

    public String getCategoryName() {
        return m_category;
    }

    public void setCategoryName(String category) {
        m_category = category;
    }

    /**
     * True when a burst starting between start and end, both included, lies in this annotation.
     */
    public boolean covers(long start, long end) {
        return startBurstStartTime <= end && endBurstStartTime >= start;
    }
}
