/*
 * Attribute key of the DOUBLE kind, identified only by its string.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

public class DoubleAttribute extends BaseAttribute{
    public DoubleAttribute(String identifier){
       super(identifier);
    }

    @Override
    public AttributeType getType() {
        return AttributeTypes.DOUBLE;
    }
}
