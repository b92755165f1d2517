/*
 * Holds the study list and the selected index shown by StudiesPanel, and tells every registered
 * Handler whether a study is chosen each time the selection index is set.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.util.ArrayList;
import java.util.List;

public class StudiesPanelModel {
    final List<Handler> handlers;
    
    public List<Study> m_studies = new ArrayList<>();
    /**
     * -1 means no study is chosen; isValid is false only for -1.
     */
    public int m_selectedStudy = -1;

    public static interface Handler {

        void onChange(boolean valid);
    }

    public StudiesPanelModel() {
        handlers = new ArrayList<>();
    }
    
    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show up here.
     */
    void setAvailableStudies(List<Study> availableStudies) {
        this.m_studies = availableStudies;
    }

    Study getSelectedStudy() {
        if(m_selectedStudy >= 0){
            // An index past the end of the list throws IndexOutOfBoundsException.
            return m_studies.get(m_selectedStudy);
        }
        return null;
    }
    
    void setSelectedStudyIndex(int index){
        m_selectedStudy = index;
        fireOnChange(isValid());
    }

    /**
     * Copies src's studies into this model's own list and takes its selection; no handler is
     * notified.
     */
    final void init(StudiesPanelModel src) {
        m_studies.clear();
        m_studies.addAll(src.m_studies);
        m_selectedStudy = src.m_selectedStudy;
    }

    void addStudy(String name, Long id) {
        m_studies.add(new Study(name, id));
    }

    void fireOnChange(boolean valid) {
        for (Handler h : handlers) {
            h.onChange(valid);
        }
    }

    boolean isValid() {
        if (m_selectedStudy == -1) {
            return false;
        }
        return true;
    }

    void addListener(Handler handler) {
        handlers.add(handler);
    }

    void removeListener(Handler handler) {
        handlers.remove(handler);
    }

}
