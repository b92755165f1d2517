package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

/**
 * Collects candidate periods of a signal and picks the best one.
 */
public interface Strategy {
    void addPeriod(Period period);

    Period getBestPeriod();
}
