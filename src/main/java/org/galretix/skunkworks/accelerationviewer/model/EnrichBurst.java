package org.galretix.skunkworks.accelerationviewer.model;

import org.galretix.skunkworks.accelerationviewer.burstcache.BurstData;

/**
 * Lets a session change bursts as they are built from the index and as their data is read.
 */
public interface EnrichBurst {
    void enrichIndex(int index, AccelerationBurst burst);

    void enrichData(int index, AccelerationBurst burst, BurstData burstData);
}
