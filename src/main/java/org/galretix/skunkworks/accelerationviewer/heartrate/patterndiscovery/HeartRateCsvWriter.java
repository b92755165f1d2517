/*
 * Writes heart-rate results as CSV to a Writer supplied by the caller. The constructor prints the
 * seven-column header at once, and each add prints one row for a burst. The CsvWriterConfig
 * supplies the separator, line ending and number formats, and fields are printed without quoting.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.io.PrintWriter;
import java.io.Writer;

public class HeartRateCsvWriter {

    private final PrintWriter pw;
    private final CsvWriterConfig config;

    public HeartRateCsvWriter(CsvWriterConfig config, Writer w) {
        this.config = config;
        pw = new PrintWriter(w);
        writeHeader();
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
     * PrintWriter reports write failures through checkError instead of throwing. Closing it also
     * closes the Writer given to the constructor.
     */
    public void close() {
        pw.close();
    }

    /**
     * The row follows the header order: burstStart as given, burstNo, bpm with one fraction digit,
     * beat count, then atbb, stdev and prsd with up to four fraction digits each.
     */
    public void add(int burstNo, String burstStart, Period period) {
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
    }

}
