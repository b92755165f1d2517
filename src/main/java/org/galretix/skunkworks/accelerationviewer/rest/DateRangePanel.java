/*
 * Asks whether to limit a download by date and, if so, collects a start and end date in a modal
 * dialog, returning them as a DateRange. showDialog first offers a three-way choice, and only the
 * date-range choice builds this panel. The panel's Download button stores the parsed dates and
 * hides the dialog so that showDialog can return them. The nested Validator re-checks both fields
 * on each key release, colours invalid ones red and enables Download only while both are blank or
 * parseable. The quick-range buttons fill the fields and then re-run that check.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateMidnight;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.galretix.skunkworks.accelerationviewer.GuiTools_old;

public class DateRangePanel extends JPanel {
	/**
	 * Owning dialog; hiding it ends the modal wait in showDialog.
	 */
	private JDialog dialog;
	/**
	 * Read by showDialog once the dialog closes. It stays null if the user cancels or closes the
	 * window.
	 */
	private DateRange dateRange;

	public DateRangePanel(JDialog parent) {
		dialog = parent;
		initComponents();

		// Must follow initComponents, which creates the fields and the button. observer checks at
		// once, and empty fields count as valid, so Download starts enabled.
		validator = Validator.create().validateDate(textFieldStartDate)
				.validateDate(textFieldEndDate)
				.observer(buttonDownloadDateRange);
	}

	/**
	 * Each registered field pairs a Check that decides validity with a Feedback that shows it.
	 * Every observer button is enabled only while all checks pass.
	 */
	static class Validator {

		private final DateTimeFormatter df = DateTimeFormat
				.forPattern("yyyy-MM-dd");

		List<JButton> observerButtons = new ArrayList<JButton>();

		static interface Feedback {
			/** set component to valid or invalid state */
			void setValid(boolean v);
		}

		static interface Check {
			boolean isValid();
		}

		static class Observee {
			final Check check;
			final Feedback feedback;
			final JComponent component;

			public Observee(Check check, Feedback feedback, JComponent component) {
				this.check = check;
				this.feedback = feedback;
				this.component = component;
			}
		}

		private List<Observee> observees = new ArrayList<Observee>();

		public static Validator create() {
			return new Validator();
		}

		/**
		 * Checking right away makes the new button's enabled state match the current field
		 * contents.
		 */
		public Validator observer(JButton button) {
			observerButtons.add(button);
			checkObservers();
			return this;
		}

		/**
		 * Blank text, or text the formatter parses, counts as valid. The field turns black or red
		 * to match, and a key listener on it re-runs every check.
		 */
		public Validator validateDate(JTextField textField) {
			Check c = new Check() {
				@Override
				public boolean isValid() {
					String text = textField.getText();

					if (StringUtils.isBlank(text))
						// it's ok to have no date
						return true;

					try {
						// Only whether parsing succeeds matters; the parsed value is discarded.
						// Text such as abc throws, and the check returns false.
						df.parseDateTime(text);
						return true;
					} catch (Exception e) {
						return false;
					}
				}

			};

			Feedback f = new Feedback() {

				@Override
				public void setValid(boolean valid) {
					if (valid) {
						textField.setForeground(Color.black);
					} else {
						textField.setForeground(Color.red);
					}
				}
			};

			KeyListener l = new KeyListener() {

				@Override
				public void keyTyped(KeyEvent e) {
				}

				// Re-checks on every key release. Text changed without a key event, as in
				// updateGui, needs an explicit check().
				@Override
				public void keyReleased(KeyEvent e) {
					Validator.this.checkObservers();
				}

				@Override
				public void keyPressed(KeyEvent e) {
				}
			};

			observees.add(new Observee(c, f, textField));
			textField.addKeyListener(l);
			checkObservers();
			return this;
		}

		/**
		 * There is no early exit: every field gets its feedback even after one fails, so all bad
		 * fields turn red together. Example: a blank start and an end of abc leave the start
		 * black, the end red and Download disabled. With no fields registered, every button is
		 * enabled.
		 */
		private void checkObservers() {
			boolean allChecksValid = true;

			for (Observee c : observees) {
				boolean valid = c.check.isValid();
				if (!valid)
					allChecksValid = false;
				c.feedback.setValid(valid);
			}

			for (JButton b : observerButtons) {
				b.setEnabled(allChecksValid);
			}
		}

		/**
		 * Entry point for callers that change field text in code.
		 */
		public void check() {
			checkObservers();
		}
	}

	/**
	 * Final field, assigned in the constructor once the components exist.
	 */
	private final Validator validator;

	/**
	 * Returns null to cancel the download, a DateRange with both ends null for Download All, or
	 * the range the user chose.
	 */
	public static DateRange showDialog(Component parent) {

		Object[] options = { "Choose Date Range", "Download All", "Cancel" };

		// Result indexes follow the options array: 0 chooses a range, 1 downloads all, 2 cancels.
		// Download All is the preselected option.
		int n = JOptionPane.showOptionDialog(parent,
				"Do you want to limit the download to a specific date range?",
				"Download", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

		// Closing the option pane yields CLOSED_OPTION, which is handled like Cancel.
		if (n == 2 || n == JOptionPane.CLOSED_OPTION)
			return null;

		if (n == 1)
			return new DateRange(null, null);

		// The parent must be a Frame or null, or the cast throws. The dialog is modal.
		JDialog dialog = new JDialog((Frame) parent, "Choose Date Range", true);
		DateRangePanel panel = new DateRangePanel(dialog);
		dialog.getContentPane().add(panel);
		dialog.getRootPane().setDefaultButton(panel.buttonDownloadDateRange);
		dialog.pack();
		GuiTools_old.placeCentered(parent, dialog);
		dialog.setVisible(true); /* waits until dialog is no longer displayed */

		// Null when Cancel or the window's close button ended the dialog.
		return panel.dateRange;

	}

	/**
	 * Blank fields become null ends. The range is stored before hiding the dialog, because hiding
	 * releases showDialog, which then reads it.
	 */
	private void buttonDownloadDateRangeActionPerformed(ActionEvent e) {
		DateMidnight startDate = parseDate(textFieldStartDate.getText());
		DateMidnight endDate = parseDate(textFieldEndDate.getText());

		dateRange = new DateRange(startDate, endDate);
		dialog.setVisible(false);
	}
	
	/**
	 * Blank text gives null, meaning no bound on that side; other text is parsed with df and
	 * turned into the midnight that starts that day.
	 */
	private DateMidnight parseDate(String text) {
		if(StringUtils.isBlank(text))
			return null;
		
		return new DateMidnight(df.parseDateTime(text));
	}

	/**
	 * The end is tomorrow's midnight, so today is included. The start is midnight thirty days
	 * before today.
	 */
	private void buttonLast30DaysActionPerformed(ActionEvent e) {
		updateGui(new DateMidnight().minusDays(30), new DateMidnight().plusDays(1));
	}

	/**
	 * Same shape with seven days: from midnight seven days ago to midnight after today, eight
	 * calendar days in all.
	 */
	private void buttonLast7DaysActionPerformed(ActionEvent e) {
		updateGui(new DateMidnight().minusDays(7), new DateMidnight().plusDays(1));
	}

	/**
	 * Used for both parsing and printing; it must keep the Validator's pattern, or text printed by
	 * the quick-range buttons would show as invalid.
	 */
	private final DateTimeFormatter df = DateTimeFormat
			.forPattern("yyyy-MM-dd");
	private JLabel label1;
	private JLabel label2;
	private JTextField textFieldStartDate;
	private JTextField textFieldEndDate;
	private JButton buttonCancel;
	private JButton buttonDownloadDateRange;
	private JButton buttonLast7Days;
	private JButton buttonLast30Days;
	private JLabel label3;
	private JLabel label4;
	private JTextArea textArea1;

	/**
	 * A null date clears its field; other dates are printed with df.
	 */
	private void updateGui(DateMidnight startDate, DateMidnight endDate) {
		if(startDate == null)
			textFieldStartDate.setText("");
		else
			textFieldStartDate.setText(df.print(startDate));
		
		if(endDate == null)
			textFieldEndDate.setText("");
		else 
			textFieldEndDate.setText(df.print(endDate));
		
		// setText fires no key event, so the validator runs here to refresh the colours and the
		// Download button.
		validator.check();
	}

	/**
	 * Clears any earlier result so showDialog returns null.
	 */
	private void buttonCancelActionPerformed(ActionEvent e) {
		dateRange = null;
		dialog.setVisible(false);
	}

	private void initComponents() {
		label1 = new JLabel();
		label2 = new JLabel();
		textFieldStartDate = new JTextField();
		textFieldEndDate = new JTextField();
		buttonCancel = new JButton();
		buttonDownloadDateRange = new JButton();
		buttonLast7Days = new JButton();
		buttonLast30Days = new JButton();
		label3 = new JLabel();
		label4 = new JLabel();
		textArea1 = new JTextArea();

		// ---- label1 ----
		label1.setText("Start Date");

		// ---- label2 ----
		label2.setText("End Date");

		// ---- textFieldStartDate ----
		textFieldStartDate.setPreferredSize(new Dimension(200, 22));

		// ---- textFieldEndDate ----
		textFieldEndDate.setPreferredSize(new Dimension(200, 22));

		// ---- buttonCancel ----
		buttonCancel.setText("Cancel");
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonCancelActionPerformed(e);
			}
		});

		// ---- buttonDownloadDateRange ----
		buttonDownloadDateRange.setText("Download");
		buttonDownloadDateRange.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonDownloadDateRangeActionPerformed(e);
			}
		});

		// ---- buttonLast7Days ----
		buttonLast7Days.setText("Last 7 Days");
		buttonLast7Days.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonLast7DaysActionPerformed(e);
			}
		});

		// ---- buttonLast30Days ----
		buttonLast30Days.setText("Last 30 Days");
		buttonLast30Days.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonLast30DaysActionPerformed(e);
			}
		});

		// ---- label3 ----
		label3.setText("YYYY-MM-DD");

		// ---- label4 ----
		label4.setText("YYYY-MM-DD");

		// ---- textArea1 ----
		textArea1.setText("You can restrict the download to a specific date range. If you only want to restrict the Start or End Date you can leave the other Date empty.");
		// With word wrapping on and editing off, the text area works as a multi-line explanatory
		// label.
		textArea1.setLineWrap(true);
		textArea1.setEditable(false);
		textArea1.setWrapStyleWord(true);

		// Horizontally, the labels, stretchable date fields and 74-pixel format hints form one
		// band. The quick-range row and the Download/Cancel row are pushed right by a gap that can
		// grow without limit.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup().addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup()
										.addComponent(textArea1)
										.addGroup(
												layout.createSequentialGroup()
														.addGroup(
																layout.createParallelGroup()
																		.addComponent(
																				label1)
																		.addComponent(
																				label2))
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.UNRELATED)
														.addGroup(
																layout.createParallelGroup()
																		.addComponent(
																				textFieldStartDate,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(
																				textFieldEndDate,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE))
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(
																layout.createParallelGroup()
																		.addComponent(
																				label4,
																				GroupLayout.PREFERRED_SIZE,
																				74,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				label3,
																				GroupLayout.Alignment.TRAILING,
																				GroupLayout.PREFERRED_SIZE,
																				74,
																				GroupLayout.PREFERRED_SIZE)))
										.addGroup(
												GroupLayout.Alignment.TRAILING,
												layout.createSequentialGroup()
														.addGap(0, 0,
																Short.MAX_VALUE)
														.addGroup(
																layout.createParallelGroup()
																		.addGroup(
																				GroupLayout.Alignment.TRAILING,
																				layout.createSequentialGroup()
																						.addComponent(
																								buttonLast30Days)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								buttonLast7Days))
																		.addGroup(
																				GroupLayout.Alignment.TRAILING,
																				layout.createSequentialGroup()
																						.addComponent(
																								buttonDownloadDateRange)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								buttonCancel)))))
						.addContainerGap()));
		// Vertically, the hint text is fixed at 61 pixels and each date row is baseline-aligned
		// with its labels. The gap above Download/Cancel (18 minimum, 23 preferred, unbounded)
		// takes up any extra height.
		layout.setVerticalGroup(layout
				.createParallelGroup()
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(textArea1,
										GroupLayout.PREFERRED_SIZE, 61,
										GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(
														textFieldStartDate,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(label3)
												.addComponent(label1))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(
														textFieldEndDate,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(label4)
												.addComponent(label2))
								.addGap(18, 18, 18)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(buttonLast7Days)
												.addComponent(buttonLast30Days))
								.addGap(18, 23, Short.MAX_VALUE)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(buttonCancel)
												.addComponent(
														buttonDownloadDateRange))
								.addGap(9, 9, 9)));
	}

}
