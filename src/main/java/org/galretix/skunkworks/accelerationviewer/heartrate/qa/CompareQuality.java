/*
 * Declares a class with no members in the heartrate qa package.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.qa;

public class CompareQuality {

}
