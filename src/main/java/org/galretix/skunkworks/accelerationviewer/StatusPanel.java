/*
 * Shows the cursor position and the selected region as read-only text in a status bar of two
 * bevelled boxes. The cursor box on the left stretches with the panel, and the selection box to
 * its right keeps a fixed width. Session creates it lazily and writes to it through the three
 * setters.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.BevelBorder;

public class StatusPanel extends JPanel {
	
	/**
	 * The fields are created here, so the setters are usable as soon as the constructor returns.
	 */
	public StatusPanel() {
		initComponents();
	}
	public void setSelectionText(String text) {
		m_selectionTextField.setText(text);
	}
	public void setCursorText(String text) {
		m_cursorTextField.setText(text);
	}
	public void setInfoText(String text) {
		m_infoTextField.setText(text);
	}
	private void initComponents() {
		jPanel1 = new JPanel();
		m_selectionTextField = new JTextField();
		jPanel2 = new JPanel();
		m_cursorTextField = new JTextField();
		m_infoTextField = new JTextField();

		//======== jPanel1 ========
		{
			// A lowered bevel gives each box a sunken look.
			jPanel1.setBorder(new BevelBorder(BevelBorder.LOWERED));

			//---- selectionTextField ----
			m_selectionTextField.setEditable(false);

			GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
			jPanel1.setLayout(jPanel1Layout);
			// The selection field keeps a preferred width of 283; a gap after it that can grow to
			// Short.MAX_VALUE takes up any extra width.
			jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup()
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(m_selectionTextField, GroupLayout.PREFERRED_SIZE, 283, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE))
			);
			jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup()
					.addComponent(m_selectionTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			);
		}

		//======== jPanel2 ========
		{
			jPanel2.setBorder(new BevelBorder(BevelBorder.LOWERED));

			//---- m_cursorTextField ----
			m_cursorTextField.setEditable(false);
			// A fixed-width font keeps every character the same width as the cursor text changes.
			m_cursorTextField.setFont(new Font("Monospaced", Font.PLAIN, 12));
			// The cursor field asks for at least 300 by 19 pixels.
			m_cursorTextField.setMinimumSize(new Dimension(300, 19));

			GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
			jPanel2.setLayout(jPanel2Layout);
			// The cursor field has its default minimum, 498 preferred and no upper limit, so it
			// fills the box, right-aligned.
			jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup()
					.addComponent(m_cursorTextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE)
			);
			jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup()
					.addComponent(m_cursorTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			);
		}

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally, jPanel2 grows to take all spare width, then a related gap, then jPanel1
		// fixed at 160.
		layout.setHorizontalGroup(
			layout.createParallelGroup()
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
		);
		// Both boxes sit side by side at their preferred heights, so the bar is as tall as the
		// taller box.
		layout.setVerticalGroup(
			layout.createParallelGroup()
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		);
	}

	private JPanel jPanel1;
	private JTextField m_selectionTextField;
	private JPanel jPanel2;
	private JTextField m_cursorTextField;
	private JTextField m_infoTextField;
}
