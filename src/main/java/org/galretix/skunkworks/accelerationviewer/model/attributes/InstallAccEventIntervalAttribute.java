/*
 * Registers an interval attribute for acceleration events on an EventTimeSpace. install first adds
 * the attribute and then hands the updater to updateAccEventAttribute for the same attribute.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public class InstallAccEventIntervalAttribute implements  InstallAttribute{
    private IntervalAttribute attribute;
    private AccEventIntervalAttributeUpdater updater;

    public InstallAccEventIntervalAttribute(IntervalAttribute attribute,AccEventIntervalAttributeUpdater updater) {
        this.attribute=attribute;
        this.updater=updater;
    }

    public void install(EventTimeSpace ets){
        ets.addAccEventAttribute(attribute);
        ets.updateAccEventAttribute(attribute,updater);
    }
}
