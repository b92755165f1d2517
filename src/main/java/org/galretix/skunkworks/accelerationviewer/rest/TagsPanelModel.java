/*
 * Backing model for a tag list. It holds the shown tags and the chosen index, and each call to
 * setSelectedTagIndex reports validity to every registered handler.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag list plus a selected index, where -1 means none. Handlers are told the validity on each
 * selection change.
 */
public class TagsPanelModel {
    final List<Handler> handlers = new ArrayList<>();

    public List<Tag> m_tags = new ArrayList<>();
    public int m_selectedTag = -1;

    public static interface Handler {

        void onChange(boolean valid);
    }

    static Object createListItem(Tag tag) {
        return tag.getName() + " (id #" + tag.getId() + ")";
    }

    void setAvailableTags(List<Tag> availableTags) {
        // The list is stored as given. The selected index is kept and must still be inside the new
        // list.
        this.m_tags = availableTags;
    }

    Tag getSelectedTag() {
        if (m_selectedTag >= 0) {
            return m_tags.get(m_selectedTag);
        }
        return null;
    }

    void setSelectedTagIndex(int index) {
        // The index is stored first, so handlers see the new choice.
        m_selectedTag = index;
        for (Handler h : handlers) {
            h.onChange(isValid());
        }
    }

    boolean isValid() {
        return m_selectedTag != -1;
    }

    void addListener(Handler handler) {
        handlers.add(handler);
    }

    void removeListener(Handler handler) {
        handlers.remove(handler);
    }
}
