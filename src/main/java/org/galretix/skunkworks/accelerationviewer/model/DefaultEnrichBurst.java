/*
 * A no-op EnrichBurst: both hooks return at once, so every burst keeps the values it got from the
 * index and its data.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import org.galretix.skunkworks.accelerationviewer.burstcache.BurstData;

/**
 * Leaves bursts as they are.
 */
public class DefaultEnrichBurst implements EnrichBurst {
    @Override
    public void enrichIndex(int index, AccelerationBurst burst) {
    }

    @Override
    public void enrichData(int index, AccelerationBurst burst, BurstData burstData) {
    }
}
