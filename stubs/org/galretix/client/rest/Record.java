/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server.
 */
package org.galretix.client.rest;

import java.util.List;

/**
 * One row that the server answered.
 */
public class Record extends AbstractRecord {
    Record(List<String> attributes, List<String> values) throws Exception {
        start(attributes);
        record(values, 0, 0);
    }

    /**
     * The value as a number, or null when it is empty or there is no such column.
     */
    public Long getLongValue(String name) {
        String value = getValue(name);
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }
}
