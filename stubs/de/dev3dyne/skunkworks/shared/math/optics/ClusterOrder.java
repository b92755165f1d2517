/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.math.optics;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of OPTICS: the points in cluster order, each with its reachability distance.
 */
public class ClusterOrder {
    public static class Entry {
        public final Optics.Point point;
        /** Double.POSITIVE_INFINITY where the point starts a new cluster */
        public final double reachability;

        Entry(Optics.Point point, double reachability) {
            this.point = point;
            this.reachability = reachability;
        }
    }

    public final List<Entry> entries = new ArrayList<Entry>();
}
