/*
 * Lists the studies of a StudiesPanelModel in a modal dialog and writes the user's pick back into
 * that model. showDialog wires an Ok button whose enabled state follows the model's validity
 * through a Handler, and the list's selection listener calls setSelectedStudyIndex, which fires
 * that Handler. updateView rebuilds the list from the model and raises the m_isUpdatingView flag
 * so that its own selection change is not sent back to the model. setModel must be called before
 * updateView or any selection.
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

public class StudiesPanel extends JPanel {
   
    private StudiesPanelModel m_currentModel;
    /**
     * True only while updateView runs; the selection listener ignores events while it is set.
     */
    boolean m_isUpdatingView;
    
    private Object createListItem(Study study){
        // A study named "Storks" with id 12 appears as "Storks (id #12)"; the row index, not this
        // text, identifies the study.
        return study.getName() + " (id #" + study.getId() + ")";
    }
    
    /** Creates new form StudiesPanel */
    public StudiesPanel() {
        initComponents();
        jList1.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (m_isUpdatingView) {
                    return;
                }
                int index = jList1.getSelectedIndex();
                if (index >= 0) {// no action on deselect
                    // Rows follow the order of m_studies, so the row index is also the study's
                    // index in the model.
                    m_currentModel.setSelectedStudyIndex(index);
                }
            }
        });
    }
    
    public void setModel(StudiesPanelModel model){
        m_currentModel = model;
    }
    
    public void updateView(){
        m_isUpdatingView = true;
        DefaultListModel listModel = new DefaultListModel();
        for(Study study : m_currentModel.m_studies){
            listModel.addElement(createListItem(study));
        }
        jList1.setModel(listModel);
        // Only a real index is applied; -1 leaves the rebuilt list with nothing selected.
        if(m_currentModel.m_selectedStudy >= 0){
            jList1.setSelectedIndex(m_currentModel.m_selectedStudy);            
        }
        m_isUpdatingView = false;
    }
    
    /**
     * Returns the same model object on Ok, or null on Cancel or when the window is closed. Picks
     * made before cancelling are already written into model, so its selection may have changed
     * even when null comes back. parent is cast to Frame.
     */
    public static StudiesPanelModel showDialog(final Component parent, StudiesPanelModel model){
        final JDialog dialog = new JDialog((Frame)parent, "Your Studies", true);
        
        DialogPanel dialogPanel = new DialogPanel();
        final StudiesPanel panel = new StudiesPanel();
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
        
        // Ok starts disabled when nothing is preselected and is enabled by the handler once a row
        // is picked.
        if(!model.isValid()){
            okButton.setEnabled(false);
        }
        StudiesPanelModel.Handler handler = new StudiesPanelModel.Handler() {
            @Override
            public void onChange(boolean valid) {
                okButton.setEnabled(valid);
            }
        };
        // The handler is removed after the dialog closes, so the model stops calling the disposed
        // dialog's button.
        model.addListener(handler);
        
        bp.addButton("Cancel", new ActionListener(){
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ok[0] = false;
                            dialog.setVisible(false);
                        }});
        panel.setModel(model);
        panel.updateView();
        // After updateView, the list's selection is the model's preselected study, which is
        // scrolled into view.
        int jumpTo = panel.jList1.getSelectedIndex(); 
        if(jumpTo != -1){
            panel.jList1.ensureIndexIsVisible(jumpTo);
        }
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Blocks until Ok or Cancel hides the modal dialog.
        dialog.setVisible(true);
        dialog.dispose();
        model.removeListener(handler);
        return ok[0] ? model : null;
    }

    /**
     * Puts the list in a scroll pane that fills the panel, starting at 616 by 296 and growing
     * without limit.
     */
    private void initComponents() {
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
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JList jList1;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables

}
