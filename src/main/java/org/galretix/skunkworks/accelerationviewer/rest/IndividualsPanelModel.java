/*
 * Backing model for IndividualsPanel. The panel reads m_individuals and m_selectedIndividual, and
 * clicks come back through setSelectedIndividualIndex, which reports validity to each registered
 * handler.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Individual list plus a selected index, where -1 means none. Handlers are told the validity on each
 * selection change.
 */
public class IndividualsPanelModel {
    final List<Handler> handlers = new ArrayList<>();

    public List<Individual> m_individuals = new ArrayList<>();
    public int m_selectedIndividual = -1;

    public static interface Handler {

        void onChange(boolean valid);
    }

    static Object createListItem(Individual individual) {
        // For example, id 7 with no local identifier gives "null (id #7)".
        return individual.getName() + " (id #" + individual.getId() + ")";
    }

    void setAvailableIndividuals(List<Individual> availableIndividuals) {
        // The list is stored as given, and the old selected index stays as it was.
        this.m_individuals = availableIndividuals;
    }

    Individual getSelectedIndividual() {
        if (m_selectedIndividual >= 0) {
            return m_individuals.get(m_selectedIndividual);
        }
        return null;
    }

    void setSelectedIndividualIndex(int index) {
        // The index is set before handlers are told, so they see the new state.
        m_selectedIndividual = index;
        for (Handler h : handlers) {
            h.onChange(isValid());
        }
    }

    boolean isValid() {
        return m_selectedIndividual != -1;
    }

    void addListener(Handler handler) {
        handlers.add(handler);
    }

    void removeListener(Handler handler) {
        handlers.remove(handler);
    }
}
