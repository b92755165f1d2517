/*
 * Carries no state and compares by reference identity only.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

public class AttributeType {
}
