/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers.
 */
package org.galretix.client.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * One CSV row read against its header: values are looked up by column name.
 */
public abstract class AbstractRecord {
    private List<String> m_attributes = new ArrayList<>();
    private List<String> m_values = new ArrayList<>();
    private long m_lineStart;
    private long m_lineEnd;

    /**
     * Takes the header line, the column names.
     */
    public void start(List<String> attributes) throws Exception {
        m_attributes = attributes;
    }

    /**
     * Takes one data line and where it stands in the input.
     */
    public void record(List<String> values, long lineStart, long lineEnd) throws Exception {
        m_values = values;
        m_lineStart = lineStart;
        m_lineEnd = lineEnd;
    }

    public List<String> getAttributes() {
        return m_attributes;
    }

    /**
     * The value of the named column, "" where the line is shorter than the header, or null when
     * there is no such column.
     */
    public String getValue(String name) {
        int index = m_attributes.indexOf(name);
        if (index < 0) {
            return null;
        }
        return index < m_values.size() ? m_values.get(index) : "";
    }

    public long getLineStart() {
        return m_lineStart;
    }

    public long getLineEnd() {
        return m_lineEnd;
    }
}
