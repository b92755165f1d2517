/*
 * Reads a UTF-8, comma-separated GPS track from a stream and appends one GpsEvent per accepted row
 * to a list the caller supplies. The first row is the header, and a factory tries four header
 * matchers in a fixed order. The first matcher whose required column names are all present
 * supplies the RecordCallback that turns rows into events. That callback gets start with the
 * header, record for each later row with its character span, and then end. All of this runs inside
 * the constructor, and progress is reported as a count of characters read.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.galretix.skunkworks.accelerationviewer.burstcache.CharBufferCsvParser;
import org.galretix.client.rest.IDownloadProgressListener;
import org.galretix.client.rest.RecordCallback;

/**
 * A class to parse a CSV file from gps-track.
 * The CSV file can be from MBT or from Eobs or from a plain GPS export.
 * The presence of key values will determine the parser.
 */
public class GpsFileParser {

    /**
     * Parsing runs to completion here. Read errors, and headers that no matcher accepts, are
     * thrown out of the constructor. The shown callbacks only add to the list they are given.
     */
    public GpsFileParser(final List<GpsEvent> events, final InputStream is, IDownloadProgressListener progressListener) throws Exception {
        parseGpsCsv(events, is,progressListener);
    }

    static class EobsGpsCsvParser implements GpsCsvParser {
        public boolean matchHeader(List<String> candidate) {
            // All six columns must be present. Matching is exact string containment, so a change
            // in case or surrounding spaces in a header cell makes it fail.
            return candidate.contains("timestamp") && candidate.contains("eobs_type_of_fix")
                    && candidate.contains("eobs_status")
                    && candidate.contains("location_lat") && candidate.contains("location_long")
                    && candidate.contains("height_above_ellipsoid");
        }

        public RecordCallback getRecordCallback(List<GpsEvent> events) {
            return new EobsGpsRecordCallback(events);
        }
    }

    static class OldEobsGpsCsvParser implements GpsCsvParser {
        public boolean matchHeader(List<String> candidate) {
            // Hyphenated column names mark this layout, so it cannot match a header built from the
            // underscore names that the other matchers use.
            return candidate.contains("start-timestamp") && candidate.contains("type-of-fix")
                    && candidate.contains("height-above-ellipsoid")
                    && candidate.contains("location-lat") && candidate.contains("location-long");
        }

        public RecordCallback getRecordCallback(List<GpsEvent> events) {
            return new OldEobsGpsRecordCallback(events);
        }
    }

    static class MbtGpsCsvParser implements GpsCsvParser {
        public boolean matchHeader(List<String> candidate) {
            // The gps_fix_type and height_above_msl columns set this layout apart from the two
            // matchers that use height_above_ellipsoid.
            return candidate.contains("timestamp") && candidate.contains("gps_fix_type") && candidate.contains("location_lat")
                    && candidate.contains("location_long") && candidate.contains("height_above_msl");
        }
        public RecordCallback getRecordCallback(List<GpsEvent> events) {
            return new MbtGpsRecordCallback(events);
        }
    }

    /// TODO(?): any better header signature?
    static class GeorgHeineGpsCsvParser implements GpsCsvParser {
        public boolean matchHeader(List<String> candidate) {
            // These four columns are a subset of the six that the eobs_ matcher requires, so every
            // header that matcher accepts is accepted here too.
            return candidate.contains("timestamp") && candidate.contains("location_lat")
                    && candidate.contains("location_long") && candidate.contains("height_above_ellipsoid");
        }
        public RecordCallback getRecordCallback(List<GpsEvent> events) {
            return new GeorgHeineGpsRecordCallback(events);
        }
    }

    interface GpsCsvParser {
        boolean matchHeader(List<String> header);
        RecordCallback getRecordCallback(List<GpsEvent> events);
    }

    static class GpsCvsParserFactroy {
        /**
         * The order is significant because a header can satisfy several matchers. For example, a
         * header of timestamp, eobs_type_of_fix, eobs_status, location_lat, location_long,
         * height_above_ellipsoid fails the first check because it has no gps_fix_type, and it
         * passes the second. It would also pass the last check, so that check has to come last.
         */
        public GpsCsvParser getParserForHeader(List<String> header) {
            GpsCsvParser p = new MbtGpsCsvParser();
            if (p.matchHeader(header)) {
                return p;
            }

            p = new EobsGpsCsvParser();
            if (p.matchHeader(header)) {
                return p;
            }

            p = new OldEobsGpsCsvParser();
            if (p.matchHeader(header)) {
                return p;
            }

            p = new GeorgHeineGpsCsvParser();
            if (p.matchHeader(header)) {
                return p;
            }

            throw new RuntimeException("no gps parser for header: " + header);
        }
    }

    private void parseGpsCsv(final List<GpsEvent> events, final InputStream is, IDownloadProgressListener progressListener) throws Exception {
        processCsvFromInputStream(is, events, progressListener);
    }

    private static void processCsvFromInputStream(InputStream in, List<GpsEvent> events, IDownloadProgressListener progressListener)
            throws Exception {
        CharBufferCsvParser reader = new CharBufferCsvParser(new InputStreamReader(in, "UTF-8"), ',');
        // On an empty stream this header is null, and the first contains call in matchHeader then
        // throws a NullPointerException.
        List<String> header = reader.readLine();
        GpsCvsParserFactroy f = new GpsCvsParserFactroy();
        GpsCsvParser p = f.getParserForHeader(header);
        RecordCallback callback = p.getRecordCallback(events);
        // start receives the header before any record call is made.
        callback.start(header);

        List<String> line;
        // Progress is throttled. A report is sent only once more than 10000 characters have been
        // read since the last one. For example, with counts of 4000, 9000 and 12000, the first
        // report is at 12000, and the next needs more than 22000.
        int lastCharCount = 0;
        while ((line = reader.readLine()) != null) {
            callback.record(line, reader.getLineStart(), reader.getLineEnd());
            if (progressListener != null) {
                if (reader.getCharCount() - lastCharCount > 10000) {
                    lastCharCount = reader.getCharCount();
                    progressListener.onProgress(lastCharCount);
                }
            }
        }
        // A final report always carries the full total, even when the loop has just reported the
        // same count.
        if (progressListener != null) {
            progressListener.onProgress(reader.getCharCount());
        }
        callback.end();
    }
}
