/*
 * Each create call returns a new HistogramStrategy with the stored maxPrsd and numIterations, so
 * period lists collected by one strategy are never shared with another.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

public class HistogramStrategyFactory implements StrategyFactory {
    private final double maxPrsd;
    private final int numIterations;

    public HistogramStrategyFactory(double maxPrsd, int numIterations) {
        this.maxPrsd = maxPrsd;
        this.numIterations = numIterations;
    }

    @Override
    public Strategy create() {
        return new HistogramStrategy(maxPrsd, numIterations);
    }

}
