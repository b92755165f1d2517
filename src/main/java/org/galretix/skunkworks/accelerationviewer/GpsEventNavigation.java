package org.galretix.skunkworks.accelerationviewer;

import java.util.ArrayList;
import java.util.List;

import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

/**
 * The current GPS event of the session, moved by next and previous; listeners hear of each
 * change. -1 means no event is current.
 */
public class GpsEventNavigation {

    public interface Listener {
        void onChange();
    }

    private final List<Listener> m_listeners = new ArrayList<>();
    private EventTimeSpace m_eventSpace;
    private int m_currentIndex = -1;

    /**
     * Starts over on another event space, with no current event.
     */
    public void setEventSpace(EventTimeSpace eventSpace) {
        m_eventSpace = eventSpace;
        setCurrentIndex(-1);
    }

    public int getCurrentIndex() {
        return m_currentIndex;
    }

    public void setCurrentIndex(int index) {
        m_currentIndex = index;
        for (Listener listener : new ArrayList<>(m_listeners)) {
            listener.onChange();
        }
    }

    public void next() {
        if (m_eventSpace != null) {
            setCurrentIndex(m_eventSpace.getNextGpsEventIndex(m_currentIndex));
        }
    }

    public void previous() {
        if (m_eventSpace != null) {
            setCurrentIndex(m_eventSpace.getPrevGpsEventIndex(m_currentIndex));
        }
    }

    public void addListener(Listener listener) {
        m_listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        m_listeners.remove(listener);
    }
}
