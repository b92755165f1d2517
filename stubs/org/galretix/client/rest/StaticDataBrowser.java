/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server.
 */
package org.galretix.client.rest;

/**
 * Looks up the server's fixed tables.
 */
public class StaticDataBrowser {
    private final GalretixRestClient m_client;

    public StaticDataBrowser(GalretixRestClient client) {
        m_client = client;
    }

    /**
     * The id of the sensor type of this name, or null when there is none.
     */
    public String getSensorTypeId(String name) throws Exception {
        for (Record r : m_client.readAll(new RequestBuilder("sensor_type").filter("name", name))) {
            return r.getValue("id");
        }
        return null;
    }
}
