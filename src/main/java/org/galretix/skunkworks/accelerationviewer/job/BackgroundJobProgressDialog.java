/*
 * Modal dialog for one BackgroundJob, showing a busy icon, an info text area, a progress label and
 * an Abort button. start() and stop() bracket a run, and every visibility or text change is posted
 * to the GUI thread with invokeLater, so the worker thread may call the setters. The Abort button
 * and the window's close button both only set the job's abort flag; run() decides when to stop.
 * The wasStopped flag lets a stop() that comes before the queued show suppress that show.
 */
package org.galretix.skunkworks.accelerationviewer.job;

import org.galretix.skunkworks.accelerationviewer.GuiTools_old;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public class BackgroundJobProgressDialog extends javax.swing.JDialog {

    /**
     * Receives the abort requests from the button and from closing the window.
     */
    private final BackgroundJob job;

    /**
     * Set by stop(), cleared by start() and checked by the queued show, so a job that ends before
     * the show runs never displays the dialog.
     */
    private boolean wasStopped;

    public BackgroundJobProgressDialog(Frame parent, boolean modal, BackgroundJob job) {
        // Modal, so input to the parent frame is blocked while the dialog is up.
        super(parent, "Progress", modal);
        this.job = job;
        initComponents();

        /* ask to abort job if the close button was pressed */
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Fires because DISPOSE_ON_CLOSE makes the close button dispose the dialog; the
                // plain hide in stop() does not dispose it.
                job.requestAbort();
            }
        });
    }

    /**
     * Called by execute() before the worker starts; it queues the show and returns at once.
     */
    public void start() {
        // The error code and the stop are cleared for each run.
        m_error = 0;
        wasStopped = false;

        /* must be run in gui thread */
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                /* if job was stopped too quickly we don't want a dialog window flashing up */
                if (!wasStopped) {
                    // Re-centered on each start, replacing the position set in initComponents.
                    GuiTools_old.placeCentered(getParent(), BackgroundJobProgressDialog.this);
                    // Being modal, this call stays inside the queued runnable until the dialog is
                    // hidden, while the modal loop keeps dispatching other queued events.
                    BackgroundJobProgressDialog.this.setVisible(true);
                }
            }
        });
    }

    /**
     * The flag is set at once so that a show still waiting in the queue skips itself; the hide is
     * queued after it.
     */
    public void stop() {
        wasStopped = true;

        /* must be run in gui thread */
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                BackgroundJobProgressDialog.this.setVisible(false);
            }
        });
    }

    /**
     * Replaces the whole text; queued updates run in call order, so the last call wins.
     */
    public void setInfoText(final String text) {
        /* must be run in gui thread */
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                jTextArea1.setText(text);
            }
        });
    }

    /**
     * Shown in the label next to the busy icon; each call overwrites the previous text.
     */
    public void setProgressText(final String text) {
        /* must be run in gui thread */
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                jLabel3.setText(text);
            }
        });
    }

    /**
     * Reset to 0 by start(); otherwise changed only through setError().
     */
    int m_error;

    public void setError(int error) {
        m_error = error;
    }

    public int getError() {
        return m_error;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        m_busyLabel = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jButton1 = new javax.swing.JButton();

        // Closing disposes the dialog, which triggers the windowClosed listener and thus the abort
        // request.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        java.awt.Container contentPane = getContentPane();

        m_busyLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/busy.gif"))); // NOI18N

        jLabel3.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12)); // NOI18N
        // Placeholder until the first setProgressText() update arrives.
        jLabel3.setText("#");

        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setRows(5);
        jTextArea1.setText("#");
        jScrollPane1.setViewportView(jTextArea1);

        jButton1.setText("Abort");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout contentPaneLayout = new javax.swing.GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                contentPaneLayout.createSequentialGroup().addContainerGap().addGroup(contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 338,
                        Short.MAX_VALUE).addGroup(contentPaneLayout.createSequentialGroup().addComponent(m_busyLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, 300,
                        Short.MAX_VALUE)).addComponent(jButton1, javax.swing.GroupLayout.Alignment.TRAILING)).addContainerGap()));
        contentPaneLayout.setVerticalGroup(contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                contentPaneLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGroup(
                                contentPaneLayout
                                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPaneLayout.createSequentialGroup().addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(m_busyLabel))
                                        .addGroup(contentPaneLayout.createSequentialGroup().addGap(14, 14, 14).addComponent(jLabel3))).addGap(18, 18, 18).addComponent(jButton1).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        pack();
        // Initial position only; start() centers the dialog on the parent again.
        setLocationRelativeTo(getOwner());
    }

    /**
     * Only requests the abort; the dialog stays open until run() returns and stop() hides it.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        job.requestAbort();
    }

    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JLabel m_busyLabel;

}
