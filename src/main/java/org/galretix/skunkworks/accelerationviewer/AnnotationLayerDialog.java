/*
 * A modal dialog for renaming an annotation layer, laid out with GroupLayout as one labelled text
 * field plus Ok and Cancel buttons. The static show method copies the layer name into the field,
 * centers the dialog on the parent's top-level frame and blocks while the dialog is visible. Ok
 * and Cancel record the choice in m_wasOk and only hide the dialog. After Ok, show writes the
 * field text back as the layer name inside the session's layer-update bracket; in every case it
 * then disposes the dialog. main opens the dialog on its own to try the form.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Component;
import java.awt.Container;

import org.galretix.skunkworks.accelerationviewer.model.AnnotationLayer;

public class AnnotationLayerDialog extends javax.swing.JDialog
{
    /** Creates new form AnnotationLayerDialog */
    public AnnotationLayerDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        // Creates the components, so the text field exists before updateGui or updateLayer use it.
        initComponents();
    }

    /**
     * Result flag read by show after the modal setVisible returns; only the Ok handler sets it to
     * true.
     */
    boolean m_wasOk;

    void updateGui(AnnotationLayer layer)
    {
        m_layerNameTextField.setText(layer.getName());
    }

    /**
     * Copies the field text unchanged, so an empty or blank name is stored as it is.
     */
    void updateLayer(AnnotationLayer layer)
    {
        layer.setName(m_layerNameTextField.getText());
    }


    public static void show(Component parent, Session session, AnnotationLayer layer)
    {
        // The parent's top-level container must be a Frame; inside any other window type this cast
        // throws ClassCastException.
        AnnotationLayerDialog dialog = new AnnotationLayerDialog((java.awt.Frame) GuiTools_old.getToplevelContainer((Container)parent),true);
        dialog.updateGui(layer);
        GuiTools_old.placeCentered((java.awt.Frame) GuiTools_old.getToplevelContainer((Container)parent),dialog);
        // Reset before showing, so a true value from an earlier use cannot count as Ok.
        dialog.m_wasOk = false;
        // Blocks here because the dialog was built modal, and returns once a button hides it or
        // the window is closed.
        dialog.setVisible(true);
        if (dialog.m_wasOk)
        {
            // The rename happens only between beginLayerUpdate and endLayerUpdate, both given the
            // same layer.
            session.beginLayerUpdate(layer);
            dialog.updateLayer(layer);
            session.endLayerUpdate(layer);
        }
        // Disposed only after the field has been read, because the buttons just hide the dialog.
        dialog.dispose();
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jLabel1 = new javax.swing.JLabel();
        m_layerNameTextField = new javax.swing.JTextField();
        m_cancelButton = new javax.swing.JButton();
        m_okButton = new javax.swing.JButton();

        // Closing by the window frame disposes the dialog and leaves m_wasOk false, so show treats
        // it like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Layer Name");

        m_cancelButton.setText("Cancel");
        m_cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                m_cancelButtonActionPerformed(evt);
            }
        });

        m_okButton.setText("Ok");
        m_okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                m_okButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout contentPaneLayout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        // Horizontal layout: the label and then a text field that prefers 293 px and may stretch
        // without limit; below them, Ok and Cancel are aligned to the right.
        contentPaneLayout.setHorizontalGroup(
                contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(contentPaneLayout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_layerNameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE))
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                .addComponent(m_okButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_cancelButton)))
                .addContainerGap())
                );
        // Vertical layout: the label and field share a baseline row, then a gap of 48 px that can
        // grow, then the button row on a common baseline.
        contentPaneLayout.setVerticalGroup(
                contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(m_layerNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 48, Short.MAX_VALUE)
                .addGroup(contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(m_cancelButton)
                .addComponent(m_okButton))
                .addContainerGap())
                );

        // Sizes the dialog from the layout; show later centers it again with placeCentered.
        pack();
        setLocationRelativeTo(getOwner());
    }// </editor-fold>//GEN-END:initComponents

    private void m_okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_m_okButtonActionPerformed
    {//GEN-HEADEREND:event_m_okButtonActionPerformed
        // Hiding the dialog, not disposing it, lets show() read m_wasOk and the field text
        // afterwards; show() disposes it then.
        m_wasOk = true;
        setVisible(false);
    }//GEN-LAST:event_m_okButtonActionPerformed

    private void m_cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_m_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_m_cancelButtonActionPerformed
        // Cleared explicitly, so Cancel always counts as not Ok.
        m_wasOk = false;
        setVisible(false);
    }//GEN-LAST:event_m_cancelButtonActionPerformed

    /**
    * @param args the command line arguments
    */
    public static void main(String args[])
    {
        // Builds the dialog on the event thread with a new JFrame as owner and no layer, so the
        // field starts empty.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                AnnotationLayerDialog dialog = new AnnotationLayerDialog(new javax.swing.JFrame(),true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {
                    public void windowClosing(java.awt.event.WindowEvent e)
                    {
                        // Closing this stand-alone window ends the whole JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton m_cancelButton;
    private javax.swing.JTextField m_layerNameTextField;
    private javax.swing.JButton m_okButton;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
}
