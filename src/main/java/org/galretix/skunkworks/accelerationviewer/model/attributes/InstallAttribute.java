/*
 * Registration step that applies itself to a given EventTimeSpace.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public interface InstallAttribute {
    void install(EventTimeSpace ets);

}
