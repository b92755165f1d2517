/*
 * Static Swing helpers with no state. They center windows on the screen or on a parent, wrap
 * JOptionPane for error, info, input and confirm dialogs, and set icons and tooltips on actions.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class GuiTools_old {

	/**
	 * Uses the component's current size, so call it after pack. A 400x300 dialog on a 1920x1080
	 * screen goes to (760, 390); a component still at size zero puts its top-left corner at the
	 * screen center.
	 */
	public static void placeCentered(Component d) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int x = ((int) dim.getWidth()) / 2 - d.getWidth() / 2;
		int y = ((int) dim.getHeight()) / 2 - d.getHeight() / 2;
		d.setLocation(x, y);
	}

	/**
	 * getLocationOnScreen throws IllegalComponentStateException if the parent is not showing on
	 * screen.
	 */
	public static void placeCentered(Component parent, Component kid) {
		if (parent == null) {
			placeCentered(kid);
			return;
		}

		Point pos = parent.getLocationOnScreen();
		Dimension dim = parent.getSize();

		int x = pos.x + ((int) dim.getWidth()) / 2 - kid.getWidth() / 2;
		int y = pos.y + ((int) dim.getHeight()) / 2 - kid.getHeight() / 2;
		kid.setLocation(x, y);
	}

	/**
	 * Returns a copy 32 pixels taller; the width is unchanged.
	 */
	public static Dimension fixHeight(Dimension dim) {
		return new Dimension(dim.width, dim.height + 32);
	}

	/**
	 * Follows getParent until it reaches null and returns the last container reached.
	 */
	public static Component getToplevelContainer(Container c) {
		while (true) {
			Container p = c.getParent();
			if (p == null) {
				return c;
			}
			c = p;
		}
	}

	public static void showErrorDialog(Component parent, String text) {
		JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static String showTextInput(Component parent, String title, String message) {
		return (String) JOptionPane.showInputDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static int showConfirmationDialog(Component parent, String title, String message) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION);
	}

	/**
	 * The cancel label is the default choice. The result is 0 for ok, 1 for cancel and
	 * JOptionPane.CLOSED_OPTION when the dialog is closed.
	 */
	public static int showConfirmationDialog(Component parent, String title, String message, String okButton,
			String cancelButton) {
		Object[] options = { okButton, cancelButton };
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
	}

	public static void showInfoDialog(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void setActionIcon(Action action, String icon) {
		action.putValue(Action.SMALL_ICON, new ImageIcon(GuiTools_old.class.getResource(icon)));
	}

	public static void setActionTooltip(Action action, String tooltip) {
		action.putValue(Action.SHORT_DESCRIPTION, tooltip);
	}

	public static String printException(Exception ex) {
		return ex.toString();
	}
}
