/*
 * Writes tab-separated text files for plotting. writePlot puts one line per sample of a time
 * series: its index, its value and the matching sample of each further series. writeHistogram
 * lists every cell of a 2D count grid with its two axis coordinates. Both overwrite the target
 * file, end lines with a bare newline on any platform, and rethrow IOException unchecked.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;
import org.galretix.skunkworks.accelerationviewer.heartrate.patternmatching.TimeSeries;

public class PlotUtils {
    public static void writePlot(File file, TimeSeries timeSeries, TimeSeries... distances) {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(file);
            for (int i = 0; i < timeSeries.getNumSamples(); i++) {
                pw.print(i);
                pw.print("\t");
                pw.print(timeSeries.getSampleAt(i));
                for (int j = 0; j < distances.length; j++) {
                    pw.print("\t");

                    // Series shorter than timeSeries are padded with 0, and samples past the end
                    // of timeSeries are never written.
                    if (i < distances[j].getNumSamples()) {
                        pw.print(distances[j].getSampleAt(i));
                    } else {
                        pw.print("0");
                    }
                }
                pw.print("\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(pw);
        }
    }

    public static void writeHistogram(File file, int size0, int size1, int[][] bins, double min0, double max0,
            double min1, double max1) {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(file);
            for (int x = 0; x < size0; x++) {
                for (int y = 0; y < size1; y++) {
                    // Index 0 maps to min0 and size0-1 to max0, so 24 bins over 0..600 put x=1 at
                    // about 26.09. A size0 of 1 divides zero by zero and prints NaN.
                    pw.print(x / (size0 - 1.0) * (max0 - min0) + min0);
                    pw.print("\t");
                    pw.print(y / (size1 - 1.0) * (max1 - min1) + min1);
                    pw.print("\t");
                    pw.print(bins[x][y]);
                    pw.print("\n");
                }
                // An empty line separates the blocks for each x.
                pw.print("\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(pw);
        }

    }
}
