/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server: one
 * CSV file per entity type (account, study, sensor_type, study_sensor_type, tag, individual,
 * deployment, event-<sensor type id>), whose rows it filters, sorts and selects as asked.
 */
package org.galretix.client.rest;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.galretix.skunkworks.accelerationviewer.burstcache.CharBufferCsvParser;

public class GalretixRestClient {
    /**
     * The server: the system property galretix.url, a folder for this stand-in.
     */
    public static final String GALRETIX_BASE_URL_PROD = System.getProperty("galretix.url", "https://www.galretix.org/");

    private static final DateTimeFormatter TIMESTAMP = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(DateTimeZone.UTC);

    /**
     * An answer of the server other than OK.
     */
    public static class HttpException extends IOException {
        private final int m_responseCode;

        public HttpException(int responseCode, String message) {
            super(responseCode + " " + message);
            m_responseCode = responseCode;
        }

        public int getResponseCode() {
            return m_responseCode;
        }
    }

    private final File m_dir;
    private final String m_account;
    private final String m_password;

    public GalretixRestClient(String baseUrl, String account, String password, Frame parent) {
        m_dir = new File(baseUrl);
        m_account = account;
        m_password = password;
    }

    /**
     * All rows of the request, in the order of its sort attributes.
     */
    public List<Record> readAll(RequestBuilder request) throws Exception {
        final List<Record> records = new ArrayList<>();
        query(request, new RecordCallbackDefault() {
            @Override
            protected void record() throws Exception {
                records.add(new Record(request.m_selectAttributes == null ? getAttributes() : request.m_selectAttributes,
                        select(this, request)));
            }
        });
        records.sort((a, b) -> {
            for (String attribute : request.m_sortAttributes) {
                int c = a.getValue(attribute).compareTo(b.getValue(attribute));
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        });
        return records;
    }

    /**
     * Writes the events of the request as CSV, header first, and reports the bytes written.
     */
    public void download(final RequestBuilderEvent request, OutputStream out, final IDownloadProgressListener progressListener)
            throws Exception {
        final Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        final int[] count = {0};
        query(request, new RecordCallbackDefault() {
            @Override
            public void start(List<String> attributes) throws Exception {
                super.start(attributes);
                write(request.m_selectAttributes == null ? attributes : request.m_selectAttributes);
            }

            @Override
            protected void record() throws Exception {
                long time = TIMESTAMP.parseMillis(getValue("timestamp"));
                if ((request.m_timestampStart == null || time >= request.m_timestampStart.getMillis())
                        && (request.m_timestampEnd == null || time < request.m_timestampEnd.getMillis())) {
                    write(select(this, request));
                }
            }

            private void write(List<String> values) throws IOException {
                List<String> quoted = new ArrayList<>();
                for (String v : values) {
                    quoted.add(v.contains(",") || v.contains("\"") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
                }
                String line = String.join(",", quoted) + "\n";
                w.write(line);
                count[0] += line.length();
                if (progressListener != null) {
                    progressListener.onProgress(count[0]);
                }
            }
        });
        w.flush();
    }

    /**
     * Checks the login, then hands every row of the entity's file that passes the request's
     * filters to the callback.
     */
    private void query(final RequestBuilder request, final RecordCallbackDefault callback) throws Exception {
        if (!new File(m_dir, "account.csv").exists()) {
            throw new IOException("no server at " + m_dir);
        }
        final boolean[] known = {false};
        read("account.csv", new RecordCallbackDefault() {
            @Override
            protected void record() {
                known[0] |= getValue("login").equals(m_account) && getValue("password").equals(m_password);
            }
        });
        if (!known[0]) {
            throw new HttpException(403, "Forbidden");
        }
        read(request.m_entityType + ".csv", new RecordCallbackDefault() {
            @Override
            public void start(List<String> attributes) throws Exception {
                super.start(attributes);
                callback.start(attributes);
            }

            @Override
            protected void record() throws Exception {
                for (Map.Entry<String, String> f : request.m_filters.entrySet()) {
                    if (!f.getValue().equals(getValue(f.getKey()))) {
                        return;
                    }
                }
                callback.record(select(this, null), getLineStart(), getLineEnd());
            }
        });
    }

    private void read(String name, RecordCallback callback) throws Exception {
        File file = new File(m_dir, name);
        if (!file.exists()) {
            throw new HttpException(404, "Not Found: " + name);
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            processCsvFromInputStream(in, callback, null);
        }
    }

    /**
     * The values of the selected attributes, or of all when the request selects none.
     */
    private static List<String> select(AbstractRecord record, RequestBuilder request) {
        List<String> values = new ArrayList<>();
        for (String attribute : request == null || request.m_selectAttributes == null ? record.getAttributes() : request.m_selectAttributes) {
            values.add(record.getValue(attribute) == null ? "" : record.getValue(attribute));
        }
        return values;
    }
    /**
     * Reads a UTF-8 CSV whose first line is the header and hands every line to the callback,
     * reporting the characters read to the listener, which may be null.
     */
    public static void processCsvFromInputStream(InputStream in, RecordCallback callback, IDownloadProgressListener progressListener)
            throws Exception {
        CharBufferCsvParser reader = new CharBufferCsvParser(new InputStreamReader(in, "UTF-8"), ',');
        List<String> header = reader.readLine();
        if (header == null) {
            return;
        }
        callback.start(header);
        List<String> line;
        while ((line = reader.readLine()) != null) {
            callback.record(line, reader.getLineStart(), reader.getLineEnd());
            if (progressListener != null && reader.getLineCount() % 1000 == 0) {
                progressListener.onProgress(reader.getCharCount());
            }
        }
        if (progressListener != null) {
            progressListener.onProgress(reader.getCharCount());
        }
        callback.end();
    }
}
