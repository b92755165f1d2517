/*
 * Modal dialog that asks for a layer name and writes it into an AnnotationLayer. showDialog builds
 * the panel and a JDialog, then wires a DialogHandler whose doOk and doCancel both hide the
 * dialog. It blocks on setVisible(true) until one of them runs; the buttons reach that handler
 * through m_dialogHandler. Only OK copies the text field into the layer, and the returned flag
 * tells the caller which path closed the dialog.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.galretix.skunkworks.accelerationviewer.model.AnnotationLayer;

public class NewLayerPanel extends JPanel {


	/**
	 * Receives the button clicks; it must be set through setDialogHandler before a button is
	 * pressed, or the action methods dereference null.
	 */
	DialogHandler m_dialogHandler;
	
	public NewLayerPanel() {
		initComponents();
	}

	void setDialogHandler(DialogHandler d) {
		m_dialogHandler = d;
	}

	/**
	 * Copies the text exactly as typed, so an empty field gives the layer an empty name.
	 */
	void updateLayer(AnnotationLayer l) {
		l.setName(m_nameTextField.getText());
	}

	public static boolean showDialog(JComponent parent, Session session, final AnnotationLayer layer) {
		final JDialog dialog = new JDialog((Frame)null, "New Layer", true);
		final NewLayerPanel panel = new NewLayerPanel();
		// A one-element array lets the anonymous handler change the result, because captured
		// locals must be effectively final.
		final boolean ok[] = new boolean[] { false };
		
		panel.setDialogHandler(new DialogHandler() {
			
			@Override
			public void doOk() {
				ok[0] = true;
				dialog.setVisible(false);
				// Runs after hiding but still before showDialog returns, since the modal
				// setVisible(true) call below only returns once this event handler has finished.
				panel.updateLayer(layer);
			}
			
			@Override
			public void doCancel() {
				ok[0] = false;
				dialog.setVisible(false);
			}
		});
		
		dialog.getContentPane().add(panel);


		dialog.setSize(GuiTools_old.fixHeight(panel.getPreferredSize()));
		GuiTools_old.placeCentered(parent, dialog);
		// Blocks here, because the dialog is modal, until doOk or doCancel hides it; closing the
		// window with its title-bar control leaves ok[0] false.
		dialog.setVisible(true);
		dialog.dispose();

		return ok[0];
	}
	
	
	
    private JButton m_cancelButton;
    private JButton m_okButton;
    private JLabel jLabel1;
    private JTextField m_nameTextField;

    private void initComponents() {

        m_cancelButton = new JButton();
        m_okButton = new JButton();
        jLabel1 = new JLabel();
        m_nameTextField = new JTextField();

        m_cancelButton.setText("Cancel");
        m_cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_cancelButtonActionPerformed(evt);
            }
        });

        m_okButton.setText("Ok");
        m_okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_okButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("Name");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The name field starts at 318 pixels wide and takes all extra width, while the OK and
        // Cancel pair stays right-aligned.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup()
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(m_okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_nameTextField, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        // The flexible gap between the name row and the button row absorbs extra height, keeping
        // the buttons at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup()
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(m_nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(m_cancelButton)
                    .addComponent(m_okButton))
                .addContainerGap())
        );
    }

    private void m_okButtonActionPerformed(ActionEvent evt) {
    	m_dialogHandler.doOk();
    }

    private void m_cancelButtonActionPerformed(ActionEvent evt) {
    	m_dialogHandler.doCancel();
    }
}
