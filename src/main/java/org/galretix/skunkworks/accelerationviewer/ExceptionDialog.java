/*
 * Builds and shows a modal error report. The report holds a fixed apology, the time, build, Java
 * and OS details, optional numbered log lines and numbered stack traces, all in a read-only
 * scrolling text pane. An Ok button hides the dialog. Because the dialog is modal, showDialog
 * blocks until it is closed, while showDialogInvokeLater returns at once and shows the dialog
 * later on the Swing event thread.
 */
package org.galretix.skunkworks.accelerationviewer;

import com.google.common.collect.Lists;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.galretix.skunkworks.accelerationviewer.rest.ButtonPanel;
import org.galretix.skunkworks.accelerationviewer.rest.DialogPanel;

public class ExceptionDialog {
	/**
	 * Meant for callers off the event dispatch thread; parent and ex are captured and used when
	 * the queued task runs.
	 */
	public static void showDialogInvokeLater(final Component parent, final Throwable ex) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				showDialog(parent, ex);
			}
		});
	}

	public static void showDialog(Component parent, Throwable ex) {
		// Wraps ex in a one-element list and passes no log lines, so the report shows "stack trace
		// 1/1" and no log section.
		ExceptionDialog.showDialog(parent, (List<String>) null, Lists.newArrayList(ex));
	}

	public static void showDialog(Component parent, List<String> logLines, List<Throwable> errors) {
		// The parent is cast to Frame, so a parent of any other component type throws
		// ClassCastException; a null parent passes the cast.
		final JDialog dialog = new JDialog((Frame) parent, "Bug!", true);
		DialogPanel dialogPanel = new DialogPanel();
		dialog.getContentPane().add(dialogPanel);
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(560, 300));
		panel.setLayout(new BorderLayout());
		StringWriter sw = new StringWriter();
		PrintWriter ps = new PrintWriter(sw);

		ps.append("Sorry!\n\n");
		ps.append("You hit a bug in the Galretix Acceleration Viewer.\n");
		ps.append("Please copy the error message below and send it to support@bugreports.example\n");
		ps.append("\n");
		ps.append("Thank you!\n");
		ps.append("\n");
		ps.append("Error message:\n");

		ps.append("\n");
		ps.append("Time: " + new DateTime() + "\n");
		ps.append("Build: " + App.getVersion() + "\n");
		ps.append("Java Version: " + System.getProperty("java.version") + "\n");
		ps.append("OS Name: " + System.getProperty("os.name") + "\n");
		ps.append("OS Version: " + System.getProperty("os.version") + "\n");
		ps.append("\n");
		if (logLines != null) {
			ps.append("log:\n");
			int ll = 1;
			for (String line : logLines) {
				// Each line is numbered against the total, e.g. the second of five reads "2/5:
				// text".
				ps.append("" + ll + "/" + logLines.size() + ": " + line + "\n");
				ll++;
			}
			ps.append("\n");
		}
		if (errors != null) {
			int stackTraceNum = 1;
			for (Throwable ex : errors) {
				ps.append("stack trace " + stackTraceNum + "/" + errors.size() + ":\n");
				// A null entry in the list still gets its numbered header, followed by a
				// placeholder instead of a trace.
				if (ex != null) {
					ex.printStackTrace(ps);
					ps.append("\n");
				} else {
					ps.append(" - no stack trace -\n");
				}
				stackTraceNum++;
			}
		}

		JTextPane text = new JTextPane();
		text.setText(sw.toString());
		text.setEditable(false);
		// Putting the caret at the end and then moving it to 0 selects the whole report, ready to
		// copy, while the view stays at the top.
		text.setCaretPosition(text.getDocument().getLength());
		text.moveCaretPosition(0);
		panel.add(new JScrollPane(text), BorderLayout.CENTER);

		dialogPanel.setContent(panel);

		final ButtonPanel buttonPanel = new ButtonPanel();
		dialogPanel.setButtons(buttonPanel);

		buttonPanel.addButton("Ok", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});

		dialog.getContentPane().setSize(panel.getPreferredSize());
		dialog.pack();
		GuiTools_old.placeCentered(parent, dialog);
		dialog.setVisible(true);
	}
}
