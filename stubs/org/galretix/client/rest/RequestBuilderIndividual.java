/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server.
 */
package org.galretix.client.rest;

/**
 * The individuals of one study.
 */
public class RequestBuilderIndividual extends RequestBuilder {
    public RequestBuilderIndividual(String studyId) {
        super("individual");
        filter("study_id", studyId);
    }
}
