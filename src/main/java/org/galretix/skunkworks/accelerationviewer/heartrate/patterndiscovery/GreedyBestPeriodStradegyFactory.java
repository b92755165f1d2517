/*
 * Each create call returns a new GreedyBestPeriodStradegy with the stored maxPrsd, so every
 * strategy starts without a best period.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

public class GreedyBestPeriodStradegyFactory implements StrategyFactory {

    private final double maxPrsd;

    public GreedyBestPeriodStradegyFactory(double maxPrsd) {
        this.maxPrsd = maxPrsd;
    }

    @Override
    public Strategy create() {
        return new GreedyBestPeriodStradegy(maxPrsd);
    }

}
