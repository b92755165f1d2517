/*
 * Registers a double attribute for GPS events on an EventTimeSpace. install first adds the
 * attribute and then hands the updater to updateGpsEventAttribute for the same attribute.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public class InstallGpsEventDoubleAttribute implements InstallAttribute {
    private DoubleAttribute attribute;
    private GpsEventDoubleAttributeUpdater updater;

    public InstallGpsEventDoubleAttribute(DoubleAttribute attribute, GpsEventDoubleAttributeUpdater updater) {
        this.attribute=attribute;
        this.updater=updater;
    }

    @Override
    public void install(EventTimeSpace ets) {
        ets.addGpsEventAttribute(attribute);
        ets.updateGpsEventAttribute(attribute, updater);
    }
}
