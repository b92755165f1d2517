/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server.
 */
package org.galretix.client.rest;

/**
 * The tags of one study.
 */
public class RequestBuilderTag extends RequestBuilder {
    public RequestBuilderTag(String studyId) {
        super("tag");
        filter("study_id", studyId);
    }
}
