/*
 * Appends heart-rate CSV rows to a file, opening and closing it around every add so each row is
 * written out when add returns. It uses the same seven columns and formatting as
 * HeartRateCsvWriter. The header is written only when the file did not exist at open time. No
 * writer stays open between calls, so there is no public close.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class HeartRateCsvWriterAppending {

    private final CsvWriterConfig config;
    private final File file;
    private PrintWriter pw;

    public HeartRateCsvWriterAppending(CsvWriterConfig config, File file) {
        this.config = config;
        this.file = file;
    }

    private void writeHeader() {
        pw.print("burst-start-timestamp");
        pw.print(config.getColumnSeperator());

        pw.print("burst-index");
        pw.print(config.getColumnSeperator());

        pw.print("beats-per-minute");
        pw.print(config.getColumnSeperator());

        pw.print("beat-count");
        pw.print(config.getColumnSeperator());

        pw.print("average-beat-interval");
        pw.print(config.getColumnSeperator());

        pw.print("stdev-beat-interval");
        pw.print(config.getColumnSeperator());

        pw.print("percent-stdev-beat-interval");
        pw.print(config.getEndOfLine());
    }

    /**
     * The second FileWriter argument is the append flag, so an existing file keeps its contents
     * and an absent one is created. An IOException, such as a parent directory that does not
     * exist, is rethrown as a RuntimeException.
     */
    private void open() {
        boolean exists = file.exists();
        try {
            pw = new PrintWriter(new FileWriter(file, exists));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // A file that exists but is empty gets no header.
        if(!exists) {
            writeHeader();
        }
    }

    private void close() {
        pw.close();
    }

    /**
     * Each call opens the file again, so rows from separate calls and separate runs all pile up in
     * the same file.
     */
    public void add(int burstNo, String burstStart, Period period) {
        open();
        pw.print(burstStart);
        pw.print(config.getColumnSeperator());

        pw.print(burstNo);
        pw.print(config.getColumnSeperator());

        pw.print(config.getDecimalFormat1().format(period.getBpm()));
        pw.print(config.getColumnSeperator());
        pw.print(period.getBeatCount());
        pw.print(config.getColumnSeperator());
        pw.print(config.getDecimalFormat4().format(period.atbb));
        pw.print(config.getColumnSeperator());
        pw.print(config.getDecimalFormat4().format(period.stdev));
        pw.print(config.getColumnSeperator());
        pw.print(config.getDecimalFormat4().format(period.getPrsd()));
        pw.print(config.getEndOfLine());
        close();
    }

}
