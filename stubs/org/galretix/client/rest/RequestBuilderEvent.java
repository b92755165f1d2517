/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server.
 */
package org.galretix.client.rest;

import org.joda.time.DateTime;

/**
 * The events of one sensor type in a study, of one tag, deployment or individual, with a
 * timestamp from start (included) to end (excluded); either end may stay open.
 */
public class RequestBuilderEvent extends RequestBuilder {
    DateTime m_timestampStart;
    DateTime m_timestampEnd;

    public RequestBuilderEvent(String studyId, String sensorTypeId) {
        super("event-" + sensorTypeId);
        filter("study_id", studyId);
    }

    public void setTagId(String tagId) {
        filter("tag_id", tagId);
    }

    public void setDeploymentId(String deploymentId) {
        filter("deployment_id", deploymentId);
    }

    public void setIndividualId(String individualId) {
        filter("individual_id", individualId);
    }

    public void setTimestampStart(DateTime start) {
        m_timestampStart = start;
    }

    public void setTimestampEnd(DateTime end) {
        m_timestampEnd = end;
    }
}
