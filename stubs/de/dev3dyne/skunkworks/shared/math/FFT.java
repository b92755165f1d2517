/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.math;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class FFT {
    /**
     * Magnitudes of the discrete Fourier transform; the length must be a power of two.
     */
    public static double[] fft(double[] input) {
        Complex[] c = new FastFourierTransformer(DftNormalization.STANDARD).transform(input, TransformType.FORWARD);
        double[] magnitudes = new double[c.length];
        for (int i = 0; i < c.length; i++) {
            magnitudes[i] = c[i].abs();
        }
        return magnitudes;
    }

    /**
     * The first half of fft(input): the magnitudes from 0 up to below the Nyquist frequency.
     */
    public static double[] fft_lower_half(double[] input) {
        double[] magnitudes = fft(input);
        double[] half = new double[magnitudes.length / 2];
        System.arraycopy(magnitudes, 0, half, 0, half.length);
        return half;
    }
}
