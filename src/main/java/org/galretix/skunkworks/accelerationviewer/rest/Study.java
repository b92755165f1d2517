/*
 * Holds a study's name and numeric id. Both fields are public and can be changed after
 * construction.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

/**
 * Id and name of one study.
 */
public class Study {
    public String name;
    public Long id;

    public Study(String name, Long id) {
        this.name = name;
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
