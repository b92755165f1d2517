/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers.
 */
package org.galretix.client.rest;

import java.util.List;

/**
 * A callback that keeps the current line as a record and hands each one to record().
 */
public abstract class RecordCallbackDefault extends AbstractRecord implements RecordCallback {
    @Override
    public void record(List<String> values, long lineStart, long lineEnd) throws Exception {
        super.record(values, lineStart, lineEnd);
        record();
    }

    protected abstract void record() throws Exception;

    @Override
    public void end() throws Exception {
    }
}
