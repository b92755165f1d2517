/*
 * Fixed test enrichment. Each burst's y-range is set to [0,128], and its samples alternate 128 and
 * 0, starting with 128 at index 0.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import org.galretix.skunkworks.accelerationviewer.burstcache.BurstData;

public class TestEnrichBurst implements EnrichBurst {
    @Override
    public void enrichIndex(int index, AccelerationBurst burst) {
        EventTimeSpace.logger.info("enrich index: "+ index);
        burst.m_yrange.m_min=0;
        burst.m_yrange.m_max=128;
    }

    @Override
    public void enrichData(int index, AccelerationBurst burst, BurstData burstData) {
        EventTimeSpace.logger.info("enrich data: "+ index);
        for(int i=0;i<burstData.numSamples;i++){
            // For example, with numSamples 4 this writes 128, 0, 128, 0.
            burstData.yvalues[i]=i%2==0?128:0;
        }
    }
}
