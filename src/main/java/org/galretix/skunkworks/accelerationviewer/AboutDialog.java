/*
 * Builds and shows a modal dialog with two tabs. The first renders a caller-supplied HTML string,
 * and the second lists plain-text runtime details taken from the app's configuration and from Java
 * system properties. The two public constants are HTML texts of the kind showDialog accepts as
 * htmlText. showDialog puts the tabs into a fixed-size panel inside a DialogPanel and adds an Ok
 * button that hides the dialog. It then sizes the dialog, centers it over the parent and blocks
 * until Ok is pressed, because the dialog is modal.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import org.galretix.skunkworks.accelerationviewer.rest.ButtonPanel;
import org.galretix.skunkworks.accelerationviewer.rest.DialogPanel;

public class AboutDialog
{
    /**
     * HTML help on the two mouse gestures for the time axis; the html wrapper lets an HTML-capable
     * Swing text component render the bold and italic markup.
     */
    public static final String keyboardText = "<html><p>"+
            "<b>To zoom the time axis in or out:</b> <i>Use the mouse-wheel</i>"+
            "<p>"+
            "<b>To drag the time axis left or right:</b> <i>Hold the left mouse-button and drag the mouse left or right</i>"+
            "<p></html>";



    /**
     * Built once when the class is initialized, so App.getVersion() is read at that moment and
     * later changes are not reflected.
     */
    public static final String aboutText = "<html><p>"+
            "The \"Acceleration Viewer\" application is part of the <b>Galretix</b> project. More infos about Galretix at <b>www.galretix.org</b>"+
            "<p>More infos about the \"Acceleration Viewer\" can be found at <b>https://www.galretix.org/node/5920</b>"+
            "<hr>"+
            "<p>Version: " + App.getVersion() +
            "<p>Author: Jane Example (author@viewer-maker.example)"+
            "<br>&emsp;Example Software GmbH"+
            "<br>&emsp;Sample Street 1, 00000 Sampletown, Germany"+
            "<br>&emsp;<b>https://www.viewer-maker.example</b>"+
            "<p>Please send your questions or feedback to: author@viewer-maker.example"+
            "<p></html>";


    /**
     * Joins the download directory and three system properties into newline-separated plain text;
     * an unset property shows as "null" through string concatenation.
     */
    private static String getTechnicalInfo(App app)
    {
        return "Download Directory: " + app.getConfig().getDownloadDirectory()+"\n"+
                "Java Version: " + System.getProperty("java.version")+"\n"+
                "OS Name: " + System.getProperty("os.name")+"\n"+
                "OS Version: " + System.getProperty("os.version")+"\n"
                ;
    }

    public static void showDialog(App app, Component parent, String title, String htmlText)
    {
        // The cast requires parent to be a Frame or null, otherwise a ClassCastException is
        // thrown; the true flag makes the dialog modal.
        JDialog dialog = new JDialog((Frame) parent, title, true);
        DialogPanel dialogPanel=new DialogPanel();
        dialog.getContentPane().add(dialogPanel);

        //info tab
        JTextPane text = new JTextPane();
        // The content type is set before setText so the string is parsed as HTML rather than shown
        // as raw tags.
        text.setContentType("text/html");
        text.setText(htmlText);
        text.setEditable(false);
        JTabbedPane tabbedPane=new JTabbedPane();
        // Tabs are inserted at explicit indexes 0 and 1, and each setTitleAt relies on that
        // position.
        tabbedPane.add(text,0);
        tabbedPane.setTitleAt(0,"About");

        //technical info
        JTextPane infoText = new JTextPane();
        // No content type is set here, so the text stays plain and its newline separators appear
        // as line breaks.
        infoText.setText(getTechnicalInfo(app));
        infoText.setEditable(false);
        tabbedPane.add(infoText,1);
        tabbedPane.setTitleAt(1,"Technical info");

        JPanel panel=new JPanel();
        // This preferred size later decides the dialog size, through fixHeight.
        panel.setPreferredSize(new Dimension(560,350));
        panel.setLayout(new BorderLayout());
        panel.add(tabbedPane, BorderLayout.CENTER);

        dialogPanel.setContent(panel);

        ButtonPanel buttonPanel = new ButtonPanel();
        dialogPanel.setButtons(buttonPanel);
        buttonPanel.addButton("Ok",new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only hides the dialog, which lets the blocked setVisible(true) below return.
                dialog.setVisible(false);
            }
        });
        // The dialog is sized from the panel's preferred size via GuiTools_old.fixHeight instead
        // of pack().
        dialog.setSize(GuiTools_old.fixHeight(panel.getPreferredSize()));
        GuiTools_old.placeCentered(parent, dialog);
        dialog.setVisible(true);
    }
}
