package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

/**
 * Makes a fresh Strategy for each signal.
 */
public interface StrategyFactory {
    Strategy create();
}
