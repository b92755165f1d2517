package org.galretix.skunkworks.accelerationviewer.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotation categories of the program, in the order they were created. Each new category
 * takes the next colour of a fixed palette.
 */
public class Categories {
    private static final Color[] PALETTE = {
        new Color(230, 25, 75), new Color(60, 180, 75), new Color(255, 225, 25), new Color(0, 130, 200),
        new Color(245, 130, 48), new Color(145, 30, 180), new Color(70, 240, 240), new Color(240, 50, 230),
        new Color(210, 245, 60), new Color(250, 190, 190), new Color(0, 128, 128), new Color(170, 110, 40)
    };

    private static Categories s_categories;

    private final List<AnnotationCategory> m_categories = new ArrayList<AnnotationCategory>();
    private final AnnotationCategory m_defaultCategory = new AnnotationCategory("category-default", "default", Color.GRAY);

    public static Categories getSingelton() {
        if (s_categories == null) {
            s_categories = new Categories();
        }
        return s_categories;
    }

    /**
     * The trimmed name, or null when it is null or blank.
     */
    public static String getValidName(String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        return name.trim();
    }

    public AnnotationCategory[] getCategories() {
        return m_categories.toArray(new AnnotationCategory[0]);
    }

    public AnnotationCategory getCategoryByName(String name) {
        for (AnnotationCategory c : m_categories) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    public AnnotationCategory getCategoryById(String id) {
        for (AnnotationCategory c : m_categories) {
            if (c.getId().equals(id)) {
                return c;
            }
        }
        return null;
    }

    public AnnotationCategory getDefaultCategory() {
        return m_defaultCategory;
    }

    /**
     * The category of this name, created when there is none yet.
     */
    public AnnotationCategory findOrCreate(String name) {
        AnnotationCategory c = getCategoryByName(name);
        if (c == null) {
            int n = m_categories.size();
            c = new AnnotationCategory("category-" + n, name, PALETTE[n % PALETTE.length]);
            m_categories.add(c);
        }
        return c;
    }
}
