/*
 * Registers a read-only double attribute for acceleration events in one call that passes the
 * attribute and its updater together. The other installers use a separate add call and update
 * call.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public class InstallReadonlyDoubleAttribute implements InstallAttribute {
    private ReadonlyDoubleAttribute attrbiute;
    private AccEventDoubleAttributeUpdater updater;

    public InstallReadonlyDoubleAttribute(ReadonlyDoubleAttribute attrbiute,AccEventDoubleAttributeUpdater updater) {
        this.attrbiute=attrbiute;
        this.updater=updater;
    }

    @Override
    public void install(EventTimeSpace ets) {
        ets.addAccEventAttribute(attrbiute,updater);
    }
}
