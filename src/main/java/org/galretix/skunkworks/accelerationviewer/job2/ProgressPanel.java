/*
 * Panel with a scrolling log text area, an indeterminate progress bar and an Abort button.
 * setText() appends each message as its own line, so the area builds up a log. The Abort button
 * only sets a flag that callers poll through isAborted(); the panel does not otherwise react to
 * it.
 */
package org.galretix.skunkworks.accelerationviewer.job2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ProgressPanel extends JPanel {

    public ProgressPanel() {
        initComponents();
    }

    /**
     * Once set, the flag is never cleared, so a panel records at most one abort.
     */
    private void buttonAbortActionPerformed(ActionEvent e) {
        /* user pressed abort button */
        aborted = true;
    }

    private void initComponents() {
        buttonAbort = new JButton();
        scrollPane1 = new JScrollPane();
        textArea1 = new JTextArea();
        progressBar1 = new JProgressBar();

        // ---- buttonAbort ----
        buttonAbort.setText("Abort");
        buttonAbort.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonAbortActionPerformed(e);
            }
        });

        // ======== scrollPane1 ========
        {
            scrollPane1.setViewportView(textArea1);
        }

        // ---- progressBar1 ----
        progressBar1.setIndeterminate(true);

        // The text area takes the spare height, the bar stays fixed at 23 pixels tall, and the
        // button sits right-aligned at the bottom.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup().addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(
                        layout.createParallelGroup().addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 570, Short.MAX_VALUE).addComponent(buttonAbort)).addComponent(progressBar1,
                                GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE).addComponent(scrollPane1, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup().addGroup(
                GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup().addContainerGap().addComponent(scrollPane1, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(progressBar1, GroupLayout.PREFERRED_SIZE, 23,
                        GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(buttonAbort).addContainerGap()));
    }

    /**
     * Written on the GUI thread by the button and read by whoever polls isAborted().
     */
    private boolean aborted = false;

    public boolean isAborted() {
        return aborted;
    }

    /**
     * Appends rather than replaces: calling it with "a" and then "b" leaves "a\nb\n". It touches
     * the text area directly, so callers post it to the GUI thread.
     */
    public void setText(String string) {
        textArea1.append(string);
        textArea1.append("\n");

    }

    private JButton buttonAbort;
    private JScrollPane scrollPane1;
    private JTextArea textArea1;
    private JProgressBar progressBar1;
}
