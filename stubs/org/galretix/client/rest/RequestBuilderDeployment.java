/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server.
 */
package org.galretix.client.rest;

/**
 * The deployments of one study.
 */
public class RequestBuilderDeployment extends RequestBuilder {
    public RequestBuilderDeployment(String studyId) {
        super("deployment");
        filter("study_id", studyId);
    }
}
