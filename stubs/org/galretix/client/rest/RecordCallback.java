/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers.
 */
package org.galretix.client.rest;

import java.util.List;

/**
 * Receives a CSV input: the header, each line, then the end.
 */
public interface RecordCallback {
    void start(List<String> attributes) throws Exception;

    void record(List<String> values, long lineStart, long lineEnd) throws Exception;

    void end() throws Exception;
}
