/*
 * Shows a labelled text field of 20 columns, and getCategoryName returns its raw text, which is
 * not trimmed and may be empty.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form asking for the name of a new annotation category.
 */
public class EditCategoryPanel extends JPanel {

    public EditCategoryPanel() {
        initComponents();
    }

    public String getCategoryName() {
        return m_nameTextField.getText();
    }

    private void initComponents() {
        m_nameTextField = new JTextField(20);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel("Name:"));
        add(m_nameTextField);
    }

    private JTextField m_nameTextField;
}
