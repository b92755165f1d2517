package org.galretix.skunkworks.accelerationviewer.model;

import java.awt.Color;

/**
 * A kind of annotation with its name and colour.
 */
public class AnnotationCategory {
    private final String m_id;
    private final String m_name;
    private final Color m_color;

    AnnotationCategory(String id, String name, Color color) {
        m_id = id;
        m_name = name;
        m_color = color;
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public Color getColor() {
        return m_color;
    }

    /**
     * Black on light colours, white on dark ones.
     */
    public Color getTextColor() {
        int brightness = (m_color.getRed() * 299 + m_color.getGreen() * 587 + m_color.getBlue() * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
