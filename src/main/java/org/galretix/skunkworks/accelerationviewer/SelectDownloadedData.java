/*
 * Modal dialog that lists downloaded data sets by study, entity and entity type, and returns the
 * entry the user opens. show fills a DefaultListModel in the same order as the given list, so a
 * selected row index maps straight back into files. It then blocks on setVisible(true) until Open
 * or Cancel sets m_wasOk and hides the dialog. Open starts disabled, becomes enabled at the first
 * selection, and Enter triggers it as the default button.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Option dialog to select the set of data to display.
 */
public class SelectDownloadedData extends JDialog {

	/**
	 * Create new option dialog.
	 */
	public SelectDownloadedData(Frame parent) {
		super(parent);
		initComponents();
		
		// Disabled until a row is chosen; the listener never disables it again, even if the
		// selection is later cleared.
		m_openButton.setEnabled(false);
		m_tagList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int index = m_tagList.getSelectedIndex();
				if (index >= 0) {
					m_openButton.setEnabled(true);
				}
			}
		});
		
		// When ENTER is pressed it will activate the OPEN button
		JRootPane rootPane = this.getRootPane();
		rootPane.setDefaultButton(m_openButton);
		
	}

	/**
	 * Set by the button handlers and read by show after the modal dialog returns; closing the
	 * window instead keeps the false value set in show.
	 */
	boolean m_wasOk;

	public static DownloadedFiles.Entry show(Frame parent, List<DownloadedFiles.Entry> files) {
		SelectDownloadedData dialog = new SelectDownloadedData(parent);
		dialog.setLocationRelativeTo(parent);

		DefaultListModel model = new DefaultListModel();
		dialog.m_tagList.setModel(model);		

		for(DownloadedFiles.Entry e : files){
			// Each row reads "study / entity (type)" and is added in list order, so row i
			// corresponds to files.get(i).
			model.addElement(e.metaData.dataId.getStudyName() + " / " + e.metaData.dataId.getEntityNameOrId() + " ("+e.metaData.dataId.getEntityTypeLowerCaseName()+")");
		}
		
		dialog.m_wasOk = false;
		dialog.setVisible(true);

		// Returns null on Cancel, on window close, or when nothing is selected, so callers must
		// handle null.
		if (dialog.m_wasOk) {
			int index = dialog.m_tagList.getSelectedIndex();
			if (index >= 0) {
				DownloadedFiles.Entry e = files.get(index);
				return e;
			}
		}

		return null;
	}

	private JScrollPane m_tagScrollPane;
	private JList m_tagList;
	private JButton m_cancelButton;
	private JButton m_openButton;

	private void initComponents() {

		m_tagScrollPane = new JScrollPane();
		m_tagList = new JList<>();
		m_cancelButton = new JButton();
		m_openButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Open Downloaded Data");
		// Modality makes setVisible(true) in show block until the dialog is hidden or disposed.
		setModal(true);
		Container contentPane = getContentPane();

		m_tagScrollPane.setViewportView(m_tagList);

		m_cancelButton.setText("Cancel");
		m_cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				m_cancelButtonActionPerformed(evt);
			}
		});

		m_openButton.setText("Open");
		m_openButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				m_openButtonActionPerformed(evt);
			}
		});

		GroupLayout contentPaneLayout = new GroupLayout(contentPane);
		contentPane.setLayout(contentPaneLayout);
		contentPaneLayout.setHorizontalGroup(contentPaneLayout.createParallelGroup().addGroup(contentPaneLayout.createSequentialGroup().addContainerGap()
				.addGroup(contentPaneLayout.createParallelGroup().addComponent(m_tagScrollPane, GroupLayout.DEFAULT_SIZE, 604, Short.MAX_VALUE).addGroup(
						GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup().addComponent(m_openButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
								m_cancelButton))).addContainerGap()));
		// The list keeps a fixed height of 213 pixels; spare height goes into the gap above the
		// buttons.
		contentPaneLayout.setVerticalGroup(contentPaneLayout.createParallelGroup().addGroup(
				contentPaneLayout.createSequentialGroup().addContainerGap().addComponent(m_tagScrollPane, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 36, Short.MAX_VALUE).addGroup(
								contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(m_cancelButton).addComponent(m_openButton)).addContainerGap()));

		pack();
		setLocationRelativeTo(getOwner());
	}

	private void m_openButtonActionPerformed(ActionEvent evt) {
		m_wasOk = true;
		setVisible(false);
	}

	private void m_cancelButtonActionPerformed(ActionEvent evt) {
		m_wasOk = false;
		setVisible(false);
	}

}
