/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.math;

public class Compare {
    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compare(double a, double b) {
        return Double.compare(a, b);
    }
}
