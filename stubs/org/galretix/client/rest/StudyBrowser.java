/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server.
 */
package org.galretix.client.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up what one study holds.
 */
public class StudyBrowser {
    private final String m_studyId;
    private final GalretixRestClient m_client;

    public StudyBrowser(String studyId, GalretixRestClient client) {
        m_studyId = studyId;
        m_client = client;
    }

    /**
     * The ids of the sensor types the study has data of.
     */
    public List<String> getSensorTypeIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (Record r : m_client.readAll(new RequestBuilder("study_sensor_type").filter("study_id", m_studyId))) {
            ids.add(r.getValue("sensor_type_id"));
        }
        return ids;
    }
}
