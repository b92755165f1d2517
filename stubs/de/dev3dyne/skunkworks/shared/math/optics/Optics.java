/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.math.optics;

import java.util.ArrayList;
import java.util.List;

/**
 * OPTICS (ordering points to identify the clustering structure) without a distance limit: the
 * points are ordered so that each next one is the closest reachable from those before it, and
 * dense groups show as valleys of low reachability.
 */
public class Optics {
    /** neighbours that make a point a core point, itself included */
    static final int MIN_POINTS = 4;

    public interface DistanceFunction {
        double distance(Point pointA, Point pointB);
    }

    public static class Point {
        public final int type;
        public final int id;
        public Object userData;

        public Point(int type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    private DistanceFunction m_distanceFunction;
    private List<Point> m_points = new ArrayList<Point>();
    private ClusterOrder m_clusterOrder;

    public void setDistanceFunction(DistanceFunction distanceFunction) {
        m_distanceFunction = distanceFunction;
    }

    public void setPoints(List<Point> points) {
        m_points = points;
    }

    public void run() {
        int n = m_points.size();
        double[][] d = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < i; j++) {
                d[i][j] = d[j][i] = m_distanceFunction.distance(m_points.get(i), m_points.get(j));
            }
        }
        double[] reachability = new double[n];
        java.util.Arrays.fill(reachability, Double.POSITIVE_INFINITY);
        boolean[] processed = new boolean[n];
        m_clusterOrder = new ClusterOrder();
        for (int count = 0; count < n; count++) {
            // the unprocessed point of lowest reachability, the first one when none is reachable
            int next = -1;
            for (int i = 0; i < n; i++) {
                if (!processed[i] && (next < 0 || reachability[i] < reachability[next])) {
                    next = i;
                }
            }
            processed[next] = true;
            m_clusterOrder.entries.add(new ClusterOrder.Entry(m_points.get(next), reachability[next]));
            double core = coreDistance(d[next]);
            for (int i = 0; i < n; i++) {
                if (!processed[i]) {
                    reachability[i] = Math.min(reachability[i], Math.max(core, d[next][i]));
                }
            }
        }
    }

    /**
     * The distance to the MIN_POINTS-th nearest point, itself counted, or infinity when there are
     * fewer points.
     */
    private static double coreDistance(double[] distances) {
        if (distances.length < MIN_POINTS) {
            return Double.POSITIVE_INFINITY;
        }
        double[] sorted = distances.clone();
        java.util.Arrays.sort(sorted);
        return sorted[MIN_POINTS - 1];
    }

    public ClusterOrder getClusterOrder() {
        return m_clusterOrder;
    }
}
