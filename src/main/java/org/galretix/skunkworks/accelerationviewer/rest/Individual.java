package org.galretix.skunkworks.accelerationviewer.rest;

/**
 * Id and local identifier of one individual; getName returns that identifier, which may be null.
 */
public class Individual {
    public Long id;
    public String localIdentifier;

    public Individual(Long id, String localIdentifier) {
        this.id = id;
        this.localIdentifier = localIdentifier;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return localIdentifier;
    }
}
