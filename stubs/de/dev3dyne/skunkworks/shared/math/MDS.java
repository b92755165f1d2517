/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.math;

import java.util.Random;

/**
 * Metric multidimensional scaling into two dimensions by stress majorization (SMACOF): each
 * iteration is a Guttman transform of the layout ldx/ldy, which never raises the stress, the sum
 * of the squared differences between the layout's distances and the given ones.
 */
public class MDS {
    /**
     * A symmetric matrix that keeps the lower triangle only; the diagonal is 0.
     */
    public static class TriSymMatrix {
        private final int m_size;
        private final double[] m_values;

        public TriSymMatrix(int size) {
            m_size = size;
            m_values = new double[size * (size - 1) / 2];
        }

        private static int index(int i, int j) {
            return i > j ? i * (i - 1) / 2 + j : j * (j - 1) / 2 + i;
        }

        public void set(int i, int j, double value) {
            if (i != j) {
                m_values[index(i, j)] = value;
            }
        }

        public double get(int i, int j) {
            return i == j ? 0 : m_values[index(i, j)];
        }

        public int size() {
            return m_size;
        }
    }

    public double[] ldx;
    public double[] ldy;
    private TriSymMatrix m_distances;

    /**
     * Starts from a fixed pseudo random layout.
     */
    public void init(TriSymMatrix distances) {
        m_distances = distances;
        int n = distances.size();
        ldx = new double[n];
        ldy = new double[n];
        Random random = new Random(1);
        for (int i = 0; i < n; i++) {
            ldx[i] = random.nextDouble();
            ldy[i] = random.nextDouble();
        }
    }

    public void iteration() {
        int n = ldx.length;
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                double d = Math.hypot(ldx[i] - ldx[j], ldy[i] - ldy[j]);
                if (i != j && d > 0) {
                    double b = m_distances.get(i, j) / d;
                    x[i] += b * (ldx[i] - ldx[j]);
                    y[i] += b * (ldy[i] - ldy[j]);
                }
            }
        }
        for (int i = 0; i < n; i++) {
            ldx[i] = x[i] / n;
            ldy[i] = y[i] / n;
        }
    }
}
