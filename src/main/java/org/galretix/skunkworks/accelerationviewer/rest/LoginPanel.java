/*
 * Shows a modal login form for a login, a password and a remember-credentials flag, and turns what
 * the user typed into a fresh LoginPanelModel. showDialog builds the panel, fills it from the
 * caller's model with updateGui, and blocks while the dialog is visible. The two buttons call back
 * through a DialogHandler whose callbacks record the outcome in a one-element array and hide the
 * dialog. After the dialog returns, updateModel copies the widgets into a new model on confirm,
 * while Cancel or closing the window yields null.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.galretix.skunkworks.accelerationviewer.DialogHandler;
import org.galretix.skunkworks.accelerationviewer.GuiTools_old;

public class LoginPanel extends JPanel {        
    /**
     * Receives the Download and Cancel clicks; it stays null until setDialogHandler is called, and
     * both button methods call it directly, so it must be set before either button can be pressed.
     */
    DialogHandler m_dialogHandler;
    
    /** Creates new form LoginPanel */
    public LoginPanel() {
        initComponents();
    }

    void setDialogHandler(DialogHandler dialogHandler) {
        this.m_dialogHandler = dialogHandler;
    }

    /**
     * Plain holder passed into and out of the dialog; its fields are public and are written
     * directly by updateModel.
     */
    public static class LoginPanelModel {
        public String login, password;
        public boolean rememberCredentials;
        
        public String toString() {
            return "LoginPanelModel{" + "login=" + login + ", password="
                + password + '}';
        }
    }

    /**
     * Copies the model into the widgets, turning a null login or password into an empty field so
     * that no earlier text remains; the model itself must not be null.
     */
    public void updateGui(LoginPanelModel loginPanelModel) {
        if (loginPanelModel.login != null) {
            m_loginTextField.setText(loginPanelModel.login);
        }
        else {
            m_loginTextField.setText("");
        }
        if (loginPanelModel.password != null) {
            m_passwordPasswordField.setText(loginPanelModel.password);
        }
        else {
            m_passwordPasswordField.setText("");
        }
        checkBoxRememberCredentials.setSelected(loginPanelModel.rememberCredentials);
    }
    
    /**
     * Overwrites all three model fields from the widgets; an empty field gives an empty string
     * rather than null, so a round trip through the dialog turns a null login into "".
     */
    public void updateModel(LoginPanelModel loginPanelModel) {
        loginPanelModel.login = m_loginTextField.getText();
        // getPassword returns a char array, so a String is built from it to fit the model's field.
        loginPanelModel.password = new String(m_passwordPasswordField.getPassword());
        loginPanelModel.rememberCredentials = checkBoxRememberCredentials.isSelected();
    }

    /**
     * parent is cast to Frame, so it must be a Frame or null. lpm is only read to seed the fields;
     * the result is a new model on Download, or null on Cancel or when the window is closed,
     * because the flag then stays false.
     */
    public static LoginPanelModel showDialog(final Component parent, LoginPanelModel lpm){
        LoginPanel.LoginPanelModel loginPanelModel = lpm;

        // The third argument makes the dialog modal, so setVisible(true) below blocks until a
        // handler hides it.
        final JDialog dialog = new JDialog((Frame)parent, "Login on Galretix Server", true);
        final LoginPanel panel = new LoginPanel();
        dialog.getContentPane().add(panel);
        
        // Pressing Enter in the dialog triggers Download, the confirming button.
        dialog.getRootPane().setDefaultButton(panel.jButton2);
        dialog.pack();
        
        // A one-element array lets the anonymous handler, which may only capture final locals,
        // report the result back to this method.
        final boolean[] ok = new boolean[] {false};
        
        panel.setDialogHandler(new DialogHandler() {

            @Override
            public void doOk() {
                ok[0] = true;
                // Hiding the modal dialog is what lets setVisible(true) below return.
                dialog.setVisible(false);
            }

            @Override
            public void doCancel() {
                ok[0] = false;
                dialog.setVisible(false);
            }
        });
        
        panel.updateGui(loginPanelModel);
        
        // Centring comes after pack so that the dialog's packed size is used.
        GuiTools_old.placeCentered(parent, dialog);
        
        dialog.setVisible(true);
        // Disposing releases the window, but the panel's widgets keep their text, so updateModel
        // can still read them afterwards.
        dialog.dispose();
        
        if(ok[0]){
            // A new model is returned rather than lpm, so the caller's object keeps its old
            // values.
            loginPanelModel = new LoginPanel.LoginPanelModel();
            panel.updateModel(loginPanelModel);
        }
        else{
            loginPanelModel = null;
        }
        return loginPanelModel;
    }
    
    /**
     * Builds the widgets and a GroupLayout: the labels sit in one column beside fields that start
     * at a width of 304 and stretch, the checkbox goes below, and Download and Cancel are pushed
     * to the right by a stretchable gap.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel2 = new JLabel();
        m_loginTextField = new JTextField();
        jLabel3 = new JLabel();
        m_passwordPasswordField = new JPasswordField();
        jButton1 = new JButton();
        jButton2 = new JButton();
        checkBoxRememberCredentials = new JCheckBox();

        jLabel2.setText("Login");

        jLabel3.setText("Password");

        jButton1.setText("Cancel");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Download");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        checkBoxRememberCredentials.setText("Remember Credentials");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel2)
                                .addComponent(jLabel3))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(m_passwordPasswordField, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                                .addComponent(m_loginTextField, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(checkBoxRememberCredentials)
                            .addGap(0, 216, Short.MAX_VALUE))
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addGap(0, 244, Short.MAX_VALUE)
                            .addComponent(jButton2)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButton1)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jLabel2)
                        .addComponent(m_loginTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(m_passwordPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(checkBoxRememberCredentials)
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButton1)
                        .addComponent(jButton2))
                    .addContainerGap(10, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents
    
    /**
     * Download confirms the dialog through the handler.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        m_dialogHandler.doOk();
    }//GEN-LAST:event_jButton2ActionPerformed
    
    /**
     * Cancel ends the dialog with no result through the handler.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        m_dialogHandler.doCancel();
    }//GEN-LAST:event_jButton1ActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField m_loginTextField;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPasswordField m_passwordPasswordField;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private JCheckBox checkBoxRememberCredentials;
    // End of variables declaration//GEN-END:variables

    private DocumentListener createDocumentListener(final JPasswordField j,final JTextField t) {
        return new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                changed();
            }
            public void removeUpdate(DocumentEvent e) {
                changed();
            }
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void changed() {
                if (!j.getText().equals("") && !t.getText().equals(""))
                    jButton2.setEnabled(true);
                else
                    jButton2.setEnabled(false);

            }
        };

    }

}
