/*
 * Attribute key of the DOUBLE kind whose values are computed by an updater.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

public class ReadonlyDoubleAttribute  extends  BaseAttribute{
    public ReadonlyDoubleAttribute(String identifier) {
        super(identifier);
    }

    @Override
    public AttributeType getType() {
        return AttributeTypes.DOUBLE;
    }
}
