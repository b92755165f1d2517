/*
 * Shared attribute keys. Equality is by identifier, so an attribute newly built with
 * "heart-rate-bpm" equals HEART_RATE_BPM, even if it is a different attribute subclass.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

public class Vocabulary {
    public final static DoubleAttribute SUN_ELEVATION_ANGLE = new DoubleAttribute("sun-elevation-angle");
    public final static IntervalAttribute SUN_ELEVATION_ANGLE_INTERVAL = new IntervalAttribute("sun-elevation-angle-interval");

    public final static ReadonlyDoubleAttribute HEART_RATE_BPM = new ReadonlyDoubleAttribute("heart-rate-bpm");
    public final static ReadonlyDoubleAttribute HEART_RATE_PRSD =new ReadonlyDoubleAttribute("heart-rate-prsd");
}
