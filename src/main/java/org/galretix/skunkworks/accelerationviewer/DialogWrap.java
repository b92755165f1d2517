/*
 * Wraps a caller's panel in a modal dialog with Ok and Cancel buttons and reports which way the
 * dialog was left. show builds the dialog, sizes it from the panel, centres it and blocks in
 * setVisible until the dialog is hidden. The two button handlers record the choice in
 * m_leaveStatus before hiding the dialog. Closing the window any other way leaves the status at
 * None.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class DialogWrap extends JDialog {

    
    public DialogWrap(Frame parent, boolean modal, JPanel panel) {
        super(parent, modal);
        initComponents();
        // The caller's panel fills the centre of jPanel1, which the layout stretches above the
        // button row.
        jPanel1.add(panel, BorderLayout.CENTER);
        validate();
        
        m_leaveStatus = LeaveStatus.None;
    }
    
	public static enum LeaveStatus
	{
		None,
		Ok,
		Cancel
	}
	
	/**
	 * None until one of the buttons sets Ok or Cancel.
	 */
	LeaveStatus m_leaveStatus;
	
	// **********************************************************************************************************************
	// *** SHOW
	// **********************************************************************************************************************
	
	public static LeaveStatus show(Frame parent, String title, JPanel panel, int buttons)
	{
		DialogWrap dialog = new DialogWrap(parent, true, panel);
		dialog.setTitle(title);
		
		Dimension dim = panel.getPreferredSize();
		// Adds 40 pixels of width and 80 of height to the panel's preferred size, so a 300 by 200
		// panel gives a 340 by 280 dialog.
		dialog.setSize((int)dim.getWidth()+40, (int)dim.getHeight()+80);
		GuiTools_old.placeCentered(parent, dialog);
		// Because the dialog is modal, this call returns only after a button or the window close
		// has hidden it.
		dialog.setVisible(true);
		dialog.dispose();
		
		// The field can still be read after dispose, so the choice outlives the window.
		return dialog.m_leaveStatus;
	}

	// **********************************************************************************************************************
	// *** buttons
	// **********************************************************************************************************************

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanel1 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();

        jPanel1.setLayout(new BorderLayout());

        // jButton1 is Cancel and jButton2 is Ok; the handlers at the bottom follow this mapping.
        jButton1.setText("Cancel");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Ok");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);
        // Horizontally, Ok and then Cancel sit right-aligned, and the panel spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(61, Short.MAX_VALUE)
                .addComponent(jButton2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addContainerGap())
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
        );
        // Vertically, the panel takes the stretchable space above an 18-pixel gap and the button
        // row.
        layout.setVerticalGroup(
            layout.createParallelGroup()
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap())
        );
        // pack sizes the dialog here, but show replaces that size with setSize.
        pack();
        setLocationRelativeTo(getOwner());
    }// </editor-fold>                        

    private void jButton2ActionPerformed(ActionEvent evt) {                                         
        m_leaveStatus = LeaveStatus.Ok;
        // Hiding instead of disposing ends the modal wait in show, which then disposes the dialog
        // itself.
        setVisible(false);
    }                                        

    private void jButton1ActionPerformed(ActionEvent evt) {                                         
        m_leaveStatus = LeaveStatus.Cancel;
        setVisible(false);
    }                                        

    // Variables declaration                     
    private JButton jButton1;
    private JButton jButton2;
    private JPanel jPanel1;
    // End of variables declaration                   
}
