/*
 * Shared markers, one per value kind, which are told apart by reference since AttributeType has no
 * equals.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

public class AttributeTypes {
    public static final AttributeType INTERVAL =new AttributeType();
    public static final AttributeType INTEGER =new AttributeType();
    public static final AttributeType DOUBLE =new AttributeType();
    public static final AttributeType BOOLEAN =new AttributeType();
    public static final AttributeType STRING =new AttributeType();
}
