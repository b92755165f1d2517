/*
 * Writes one CSV line per burst listing the peak positions of its Period: burst number, bpm, prsd
 * and beat count, then all beat sample positions in one field. No header line is written, and
 * close also closes the given Writer.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.io.PrintWriter;
import java.io.Writer;

public class HeartRatePeaksCsvWriter {
    private PrintWriter pw;
    private CsvWriterConfig config;

    public HeartRatePeaksCsvWriter(CsvWriterConfig config, Writer w) {
        this.config = config;
        pw = new PrintWriter(w);
    }

    public void close() {
        pw.close();
    }

    public void add(int burstNo, Period period) {
        pw.print(burstNo);
        pw.print(config.getColumnSeperator());
        pw.print(config.getDecimalFormat1().format(period.getBpm()));
        pw.print(config.getColumnSeperator());
        pw.print(config.getDecimalFormat4().format(period.getPrsd()));
        pw.print(config.getColumnSeperator());
        pw.print(period.getBeatCount());
        pw.print(config.getColumnSeperator());
        // Positions are joined with spaces rather than the column separator so they stay in one
        // field. A Period with beat count 0 leaves this field empty.
        for (int j = 0; j < period.getBeatCount(); j++) {
            if (j > 0) {
                pw.print(" ");
            }
            pw.print(period.getBeatSamplePosition(j));
        }
        pw.print(config.getEndOfLine());
    }

}
