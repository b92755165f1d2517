/*
 * Attribute key of the INTERVAL kind, identified only by its string.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

public class IntervalAttribute extends BaseAttribute {
    public IntervalAttribute(String identifier){
        super(identifier);
    }

    @Override
    public AttributeType getType() {
        return AttributeTypes.INTERVAL;
    }
}
