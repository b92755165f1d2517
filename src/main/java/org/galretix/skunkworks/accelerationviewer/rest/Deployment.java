package org.galretix.skunkworks.accelerationviewer.rest;

import org.joda.time.DateTime;
import org.galretix.skunkworks.accelerationviewer.DateTools;

/**
 * One deployment of a tag on an individual, from deploy on to deploy off; either end may be
 * missing (null).
 */
public class Deployment {
    public Long id;
    public String localIdentifier;
    public String displayName;
    public DateTime deployOn;
    public DateTime deployOff;
    public String individualName;
    public String tagName;

    public Deployment(Long id, String localIdentifier, String displayName, DateTime deployOn, DateTime deployOff,
            String individualName, String tagName) {
        this.id = id;
        this.localIdentifier = localIdentifier;
        this.displayName = displayName;
        this.deployOn = deployOn;
        this.deployOff = deployOff;
        this.individualName = individualName;
        this.tagName = tagName;
    }

    public Long getId() {
        return id;
    }

    /**
     * The display name: the local identifier, or "#" and the id where there is none.
     */
    public String getName() {
        return displayName;
    }

    /**
     * For example "2026-05-01 00:00:00.000 - open" for a deployment that has not ended.
     */
    public String getDateRangeInfo() {
        return (deployOn == null ? "open" : DateTools.toText(deployOn)) + " - "
                + (deployOff == null ? "open" : DateTools.toText(deployOff));
    }
}
