/*
 * Stand-in for the maker's REST client, which cannot be had: only the members this project calls,
 * written from their callers. It answers from a data folder that stands in for the server.
 */
package org.galretix.client.rest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request for the rows of one entity type, filtered by column values, with the columns to
 * select and the columns to sort by.
 */
public class RequestBuilder {
    final String m_entityType;
    final Map<String, String> m_filters = new LinkedHashMap<>();
    List<String> m_selectAttributes;
    List<String> m_sortAttributes = new ArrayList<>();

    RequestBuilder(String entityType) {
        m_entityType = entityType;
    }

    RequestBuilder filter(String attribute, String value) {
        m_filters.put(attribute, value);
        return this;
    }

    public void setSelectAttributes(List<String> attributes) {
        m_selectAttributes = attributes;
    }

    public void setSortAttributes(String[] attributes) {
        m_sortAttributes = List.of(attributes);
    }
}
