package org.galretix.skunkworks.accelerationviewer;

import java.awt.BorderLayout;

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
        setLayout(new BorderLayout(8, 0));
        add(new JLabel("Name:"), BorderLayout.WEST);
        add(m_nameTextField, BorderLayout.CENTER);
    }

    private JTextField m_nameTextField;
}
