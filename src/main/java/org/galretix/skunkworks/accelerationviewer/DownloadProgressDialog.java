/*
 * Shows download progress as a text line, a busy animation and a running megabyte count, driven
 * from a worker thread through the IDownloadProgressDialog methods. Each method that touches a
 * component queues the change with SwingUtilities.invokeLater, so labels change on the event
 * dispatch thread. The byte counter and the error code are plain fields written by the caller. The
 * counter is read again when each queued label update runs.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class DownloadProgressDialog extends JDialog implements
		IDownloadProgressDialog {
	
	/**
	 * Set by stop and never reset. A start whose queued work runs after stop therefore does not
	 * show the dialog, and this instance cannot be shown again.
	 */
	private boolean wasStopped;
	int m_inc;
	int m_error;

	/** Creates new form DownloadProgressDialog */
	public DownloadProgressDialog(Frame parent, boolean modal) {
		super(parent, "Progress", modal);
		initComponents();
	}

	// **********************************************************************************************************************
	// *** IDownloadProgressDialog
	// **********************************************************************************************************************

	@Override
	public void start() {
		// Clears the error code but keeps the byte counter.
		m_error = 0;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (!wasStopped) {
					GuiTools_old.placeCentered(getParent(), DownloadProgressDialog.this);
					// With modal true, this call returns only once the dialog is hidden; queued
					// label updates still run meanwhile, because a modal dialog keeps dispatching
					// events.
					setVisible(true);
				}
			}
		});
	}

	@Override
	public void stop() {
		wasStopped = true;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		});
	}

	@Override
	public void setText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				m_textLabel.setText(text);
			}
		});
	}
	
	@Override
	public void setText2(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Replaces the caption in front of the size, which starts as Downloaded.
				jLabel1.setText(text);
			}
		});
	}

	@Override
	public void setDownload(int value) {
		m_inc = value;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Reads m_inc when the update runs rather than when it was queued, so it may
				// already include later increments. For example, 5242880 bytes show as 5.00, with
				// the decimal separator of the default locale.
				m_sizeLabel.setText(String.format("%.2f", (double) m_inc / (1024 * 1024)));
			}
		});

	}

	@Override
	public void updateDownload(int inc) {
		// Adds to the counter on the calling thread; the total is shown in MB, the same way as in
		// setDownload.
		m_inc += inc;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				m_sizeLabel.setText(String.format("%.2f", (double) m_inc / (1024 * 1024)));
			}
		});
	}

	@Override
	public void setError(int error) {
		// Only stored, never displayed here; start resets it to 0.
		m_error = error;
	}

	@Override
	public int getError() {
		return m_error;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">                          
	private void initComponents() {

		m_textLabel = new JLabel();
		jLabel1 = new JLabel();
		m_busyLabel = new JLabel();
		jLabel2 = new JLabel();
		m_sizeLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		Container contentPane = getContentPane();

		jLabel1.setText("Downloaded");

		// Loaded from the classpath at /icons/busy.gif. If the resource is missing, getResource
		// returns null and the ImageIcon constructor throws.
		m_busyLabel.setIcon(new ImageIcon(getClass().getResource("/icons/busy.gif")));

		jLabel2.setText("MB");

		// The # stays until the first setDownload or updateDownload.
		m_sizeLabel.setText("#");

		GroupLayout layout = new GroupLayout(contentPane);
		contentPane.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup()
								.addGroup(layout.createSequentialGroup()
										.addComponent(m_busyLabel)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(m_textLabel, GroupLayout.DEFAULT_SIZE, 312, Short.MAX_VALUE))
										.addGroup(layout.createSequentialGroup()
												.addComponent(jLabel1)
												.addGap(18, 18, 18)
												.addComponent(m_sizeLabel)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel2)
												.addContainerGap())))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup()
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup()
								.addComponent(m_textLabel, GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE)
								.addComponent(m_busyLabel))
								.addGap(18, 18, 18)
								.addGroup(layout.createParallelGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(m_sizeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel1)))
														.addContainerGap())
				);
		pack();
		setLocationRelativeTo(getOwner());
	}// </editor-fold>                        

	// Variables declaration                     
	private JLabel m_busyLabel;
	private JLabel m_textLabel;
	private JLabel jLabel1;
	private JLabel m_sizeLabel;
	private JLabel jLabel2;
	// End of variables declaration                   

}
