/*
 * Appends peak rows to a file in the same layout as HeartRatePeaksCsvWriter. The file is opened
 * before and closed after each add, so nothing stays open between calls.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class HeartRatePeaksCsvWriterAppending {
    private PrintWriter pw;
    private CsvWriterConfig config;
    private File file;

    public HeartRatePeaksCsvWriterAppending(CsvWriterConfig config, File file) {
        this.config = config;
        this.file = file;
    }

    private void open() {
        boolean exists = file.exists();
        try {
            // Appends when the file already exists and otherwise creates it. No header is written
            // in either case, and an IOException is rethrown as a RuntimeException.
            pw = new PrintWriter(new FileWriter(file, exists));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void close() {
        pw.close();
    }

    public void add(int burstNo, Period period) {
        open();
        pw.print(burstNo);
        pw.print(config.getColumnSeperator());
        pw.print(config.getDecimalFormat1().format(period.getBpm()));
        pw.print(config.getColumnSeperator());
        pw.print(config.getDecimalFormat4().format(period.getPrsd()));
        pw.print(config.getColumnSeperator());
        pw.print(period.getBeatCount());
        pw.print(config.getColumnSeperator());
        for (int j = 0; j < period.getBeatCount(); j++) {
            if (j > 0) {
                pw.print(" ");
            }
            // Positions are truncated to int by Period.getBeatSamplePosition.
            pw.print(period.getBeatSamplePosition(j));
        }
        pw.print(config.getEndOfLine());
        close();
    }

}
