/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.math;

public class EMD {
    /**
     * Earth mover's distance between two 1-D histograms of equal length and mass: the work of
     * moving the mass of a into b, one bin being a distance of one, that is the sum of the absolute
     * differences of their running sums.
     */
    public static double emd(double[] a, double[] b) {
        double carried = 0;
        double work = 0;
        for (int i = 0; i < a.length; i++) {
            carried += a[i] - b[i];
            work += Math.abs(carried);
        }
        return work;
    }
}
