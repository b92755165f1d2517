/*
 * Holds a tag's numeric id and its local identifier, with getName returning the local identifier;
 * RestUtil builds these from tag records.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

public class Tag {
    public Long id;
    public String localIdentifier;

    @Override
    public String toString() {
        return "Tag{" + "id=" + id + ", localIdentifier=" + localIdentifier + '}';
    }

    public Tag(Long id, String localIdentifier) {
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
