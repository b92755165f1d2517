/*
 * A dialog form for changing the layer and category of a burst annotation; the start and end burst
 * timestamps are shown read-only. Callers set a DialogHandler, call updateGui with the annotation
 * and the lists of layers and categories, and after Ok call updateAnnotation to write the chosen
 * names back. The combo boxes hold only names, so index i of a combo box always stands for element
 * i of the array stored by updateGui. The Ok and Cancel buttons only forward to the handler.
 */
package org.galretix.skunkworks.accelerationviewer;

import org.galretix.skunkworks.accelerationviewer.model.AnnotationCategory;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationLayer;
import org.galretix.skunkworks.accelerationviewer.model.BurstAnnotation;

public class BurstAnnotationEditPanel extends javax.swing.JPanel {
    DialogHandler m_dialogHandler;
    
    /**
     * Kept so updateAnnotation can turn a combo index back into a layer; item i of m_layerComboBox
     * is m_layers[i].getName().
     */
    AnnotationLayer[] m_layers;
    
    AnnotationCategory[] m_categories;
    
    /**
     * Creates new form BurstAnnotationEditPanel
     */
    public BurstAnnotationEditPanel() {
        initComponents();
    }
    
    /**
     * Must be set before the user presses Ok or Cancel, because both buttons call m_dialogHandler.
     */
    public void setDialogHandler(DialogHandler dialogHandler) {
        m_dialogHandler=dialogHandler;
    }

    /**
     * Call this once per panel: items are appended without clearing the combo boxes, and a second
     * call would leave more items than array entries, breaking the mapping from index to element.
     */
    public void updateGui(BurstAnnotation annotation,AnnotationLayer[] layers,AnnotationCategory[] categories) {
        m_layers=layers;
        m_categories=categories;
        m_startTimeTextField.setText(DateTools.toText(annotation.startBurstStartTime));
        m_endTimeTextField.setText(DateTools.toText(annotation.endBurstStartTime));
        
        // -1 means no layer name matched. The loop does not stop at a match, so with duplicates
        // the last one wins: layers [A, B, A] with annotation layer A select index 2.
        int selectedLayer=-1;
        {
            for(int i=0;i<m_layers.length;i++) {
                if(m_layers[i].getName().equals(annotation.getLayerName())) {
                    selectedLayer=i;
                }
                // Every layer is added whether it matches or not, which keeps the combo index
                // equal to the array index.
                m_layerComboBox.addItem(m_layers[i].getName());
            }
        }
        int selectedCategory=-1;
        {
            for(int i=0;i<m_categories.length;i++) {
                if(m_categories[i].getName().equals(annotation.getCategoryName())) {
                    selectedCategory=i;
                }
                m_categoryComboBox.addItem(m_categories[i].getName());
            }
        }
        // When no name matched, the combo keeps its default selection, which for a non-empty list
        // is the first item added. An annotation whose layer is not in the list therefore shows
        // the first layer, and updateAnnotation would write that layer back.
        if(selectedLayer>=0) {
            m_layerComboBox.setSelectedIndex(selectedLayer);
        }
        if(selectedCategory>=0) {
            m_categoryComboBox.setSelectedIndex(selectedCategory);
        }
    }
    
    /**
     * Requires an earlier updateGui with non-empty arrays, since a selected index of -1 cannot
     * index the arrays. Only the category and layer names change; the timestamps are left as they
     * are.
     */
    public void updateAnnotation(BurstAnnotation annotation) {
        annotation.setCategoryName(m_categories[m_categoryComboBox.getSelectedIndex()].getName());
        annotation.setLayerName(m_layers[m_layerComboBox.getSelectedIndex()].getName());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        m_startTimeTextField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        m_endTimeTextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        m_layerComboBox = new javax.swing.JComboBox<>();
        jLabel4 = new javax.swing.JLabel();
        m_categoryComboBox = new javax.swing.JComboBox<>();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        jLabel1.setText("Start Burst Timestamp");

        // The timestamp fields are display-only: their text comes from DateTools.toText and is
        // never parsed back.
        m_startTimeTextField.setEditable(false);

        jLabel2.setText("End Burst Timestamp");

        m_endTimeTextField.setEditable(false);

        jLabel3.setText("Layer");

        jLabel4.setText("Category");

        jButton1.setText("Cancel");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Ok");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the labels form one column and the fields another, each field 224 wide by
        // preference and able to stretch; Ok and then Cancel sit right-aligned below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup()
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup()
                            .addComponent(m_layerComboBox, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                            .addComponent(m_categoryComboBox, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                            .addComponent(m_endTimeTextField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                            .addComponent(m_startTimeTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)))
                .addContainerGap())
        );
        // Vertically, each label and field pair shares a baseline; the stretchable gap (149
        // preferred) before the buttons pushes them to the bottom when the dialog grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(m_startTimeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(m_endTimeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(m_layerComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(m_categoryComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 149, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap())
        );
    }

    /**
     * Ok only tells the handler; it does not call updateAnnotation, so the annotation stays
     * unchanged until the caller does that.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        m_dialogHandler.doOk();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        m_dialogHandler.doCancel();
    }



    // Variables declaration
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JComboBox<String> m_categoryComboBox;
    private javax.swing.JTextField m_endTimeTextField;
    private javax.swing.JComboBox<String> m_layerComboBox;
    private javax.swing.JTextField m_startTimeTextField;

}
