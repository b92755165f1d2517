/*
 * Swing panel that lines buttons up against its right edge. Each addButton call creates a button,
 * attaches the listener and appends it after the earlier ones; the Enter-key variant also makes
 * the button the window's default button.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a JPanel with a FlowLayout to add JButtons.
 * 
 */
public class ButtonPanel extends JPanel {
	private static final Logger logger = LoggerFactory
			.getLogger(ButtonPanel.class);

	public ButtonPanel() {
		initComponents();
	}

	public JButton addButton(String text, ActionListener listener) {
		JButton b = new JButton(text);
		b.addActionListener(listener);
		this.add(b);
		return b;
	}

	/**
	 * Enter triggering needs getRootPane to be non-null, so add this panel to a frame or dialog
	 * first. Otherwise it throws, even though the button has already been added to the panel.
	 */
	public JButton addButton(String text, boolean triggerOnEnterKey,
			ActionListener listener) {
		JButton b = new JButton(text);
		b.addActionListener(listener);
		this.add(b);
		if (triggerOnEnterKey) {
			JRootPane rootPane = getRootPane();
			if (rootPane == null) {
				throw new IllegalStateException(
						"try to set default button but can not get root pane. please add ButtonPanel to a JFrame/JDialog.");
			}
			rootPane.setDefaultButton(b);
		}
		return b;
	}

	private void initComponents() {
		this.setLayout(new FlowLayout(FlowLayout.RIGHT));
	}
}
