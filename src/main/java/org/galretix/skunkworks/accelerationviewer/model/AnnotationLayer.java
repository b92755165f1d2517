package org.galretix.skunkworks.accelerationviewer.model;

/**
 * A row of the chart: either a layer of annotations or the GPS event row.
 */
public class AnnotationLayer {
    public enum Type {
        AnnotationLayer,
        GpsEventLayer
    }

    /** id of the GPS event row that Session.load adds */
    public static final String GPS_LAYER_ID = "layer-gps-0";

    public String m_id;
    public String m_name;

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public Type getType() {
        return GPS_LAYER_ID.equals(m_id) ? Type.GpsEventLayer : Type.AnnotationLayer;
    }
}
