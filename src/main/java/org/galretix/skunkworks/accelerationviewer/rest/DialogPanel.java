package org.galretix.skunkworks.accelerationviewer.rest;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The body of a dialog: its content above, a ButtonPanel below.
 */
public class DialogPanel extends JPanel {

	public DialogPanel() {
		setLayout(new BorderLayout());
	}

	public void setContent(JPanel content) {
		add(content, BorderLayout.CENTER);
	}

	public void setButtons(ButtonPanel buttons) {
		add(buttons, BorderLayout.SOUTH);
	}
}
