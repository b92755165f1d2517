/*
 * Backing model for DeploymentsPanel. updateView reads m_deployments and m_selectedDeployment, and
 * list clicks come back through setSelectedDeploymentIndex, which tells every handler, such as the
 * dialog's Ok button, whether a choice is made.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Deployment list plus a selected index, where -1 means none. Handlers are told the validity on each
 * selection change.
 */
public class DeploymentsPanelModel {
    final List<Handler> handlers = new ArrayList<>();

    public List<Deployment> m_deployments = new ArrayList<>();
    public int m_selectedDeployment = -1;

    public static interface Handler {

        void onChange(boolean valid);
    }

    static Object createListItem(Deployment deployment) {
        // A null individual or tag name shows up as the text "null" through string concatenation.
        return deployment.getName() + " (" + deployment.individualName + " with tag " + deployment.tagName + ", "
                + deployment.getDateRangeInfo() + ")";
    }

    void setAvailableDeployments(List<Deployment> availableDeployments) {
        // The list is stored as given, not copied. The selected index is not reset, so it must
        // still fit the new list or getSelectedDeployment throws.
        this.m_deployments = availableDeployments;
    }

    Deployment getSelectedDeployment() {
        if (m_selectedDeployment >= 0) {
            return m_deployments.get(m_selectedDeployment);
        }
        return null;
    }

    void setSelectedDeploymentIndex(int index) {
        // The index is stored before handlers run, so a handler that calls isValid or
        // getSelectedDeployment sees the new choice.
        m_selectedDeployment = index;
        for (Handler h : handlers) {
            h.onChange(isValid());
        }
    }

    boolean isValid() {
        return m_selectedDeployment != -1;
    }

    void addListener(Handler handler) {
        handlers.add(handler);
    }

    void removeListener(Handler handler) {
        handlers.remove(handler);
    }
}
