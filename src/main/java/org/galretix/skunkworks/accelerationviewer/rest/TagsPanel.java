/*
 * Shows the tags of a TagsPanelModel in a modal list dialog and records the user's pick in that
 * model. The list's selection listener forwards a row index to setSelectedTagIndex, and an Ok
 * button follows the model's validity through a registered Handler. updateView rebuilds the rows
 * under the m_isUpdatingView flag so that its own preselection is not sent back to the model. Row
 * text comes from TagsPanelModel.createListItem, and the dialog is centred with GuiTools_old.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.galretix.skunkworks.accelerationviewer.GuiTools_old;

public class TagsPanel extends JPanel {
   
    private TagsPanelModel m_model;
    /**
     * Set only during updateView, so selecting a row from code there does not call
     * setSelectedTagIndex.
     */
    private boolean m_isUpdatingView;
    
    /** Creates new form TagsPanel */
    public TagsPanel() {
        initComponents();
        jList1.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if(m_isUpdatingView) return;
                int index = jList1.getSelectedIndex();
                if(index >= 0){// no action on deselect
                    // Rows follow the order of m_tags, so the row index is passed on as the tag's
                    // position in the model.
                    m_model.setSelectedTagIndex(index);
                }
            }
        });
    }
    
    public void setModel(TagsPanelModel model){
        this.m_model = model;
    }
    
    /**
     * setModel must come first; rows are rebuilt in m_tags order, and the stored tag index is
     * selected again when it is not negative.
     */
    public void updateView(){
        m_isUpdatingView = true;
        DefaultListModel listModel = new DefaultListModel();
        for(Tag tag : m_model.m_tags){
            listModel.addElement(TagsPanelModel.createListItem(tag));
        }
        jList1.setModel(listModel);
        if(m_model.m_selectedTag >= 0){
            jList1.setSelectedIndex(m_model.m_selectedTag);            
        }
        m_isUpdatingView = false;
    }
    
    /**
     * Returns lpm itself when Ok is pressed and null on Cancel or when the window is closed; a
     * pick made before cancelling stays in lpm. parent is cast to Frame.
     */
    public static TagsPanelModel showDialog(final Component parent, TagsPanelModel lpm){
        TagsPanelModel tagsPanelModel = lpm;
        final JDialog dialog = new JDialog((Frame)parent, "Your Tags", true);
        
        DialogPanel dialogPanel = new DialogPanel();
        final TagsPanel panel = new TagsPanel();
        dialogPanel.setContent(panel);
        
        final boolean[] ok = new boolean[] {false};
        
        ButtonPanel bp = new ButtonPanel();
        dialogPanel.setButtons(bp);
        dialog.getContentPane().add(dialogPanel);
        
        final JButton okButton = bp.addButton("Ok", true, new ActionListener(){
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ok[0] = true;
                            dialog.setVisible(false);                            
                        }});
        
        // Ok stays disabled until the model reports itself valid, either here or later through the
        // handler.
        if(!tagsPanelModel.isValid()){
            okButton.setEnabled(false);
        }
        TagsPanelModel.Handler handler = new TagsPanelModel.Handler() {
            @Override
            public void onChange(boolean valid) {
                okButton.setEnabled(valid);
            }
        };
        tagsPanelModel.addListener(handler);
        
        bp.addButton("Cancel", new ActionListener(){
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ok[0] = false;
                            dialog.setVisible(false);
                        }});
        panel.setModel(tagsPanelModel);
        panel.updateView();
        // Packing before centring lets placeCentered work with the dialog's final size.
        dialog.pack();
        GuiTools_old.placeCentered(parent, dialog);
        dialog.setVisible(true);
        dialog.dispose();
        // Removing the handler after the dialog closes keeps the model from updating the disposed
        // button.
        tagsPanelModel.removeListener(handler);
        
        if(!ok[0]){
            tagsPanelModel = null;
        }
        return tagsPanelModel;
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        jList1 = new JList<>();

        jScrollPane1.setViewportView(jList1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
                    .addContainerGap())
        );
    }//GEN-END:initComponents
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JList jList1;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables

}
