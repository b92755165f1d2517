/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.math;

public class Bits {
    /**
     * The smallest power of two that is at least v (1 for v below 2).
     */
    public static int upper_power_of_two(int v) {
        int p = 1;
        while (p < v) {
            p <<= 1;
        }
        return p;
    }
}
