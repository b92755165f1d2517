/*
 * Defines a pairwise distance between two values of T, used here to compare preprocessed bursts.
 */
package org.galretix.skunkworks.accelerationviewer.cluster;

public interface DistanceFunction<T> {
	double distance(T a, T b);
}
