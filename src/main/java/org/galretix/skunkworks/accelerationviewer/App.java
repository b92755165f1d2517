package org.galretix.skunkworks.accelerationviewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;

/**
 * Creates the main window, fills its menus and toolbars and holds the current session.
 */
public class App {
	private static final String VERSION = "1.0";

	final String[] m_args;
	Config m_config;
	AppFrame m_mainFrame;
	Session m_session;
	final GpsEventNavigation m_gpsEventNavigation = new GpsEventNavigation();
	final BooleanVar m_showNightDay = new BooleanVar(false);
	AnnotationsPanel m_annotationsPanel;

	public App(String[] args) {
		m_args = args;
		m_config = ConfigService.getApplicationConfig();
		if (m_config == null) {
			m_config = ConfigService.createDefaultApplicationConfig();
		}
		m_annotationsPanel = new AnnotationsPanel(this);
		// The chart cursor follows the current GPS event, unless the chart itself chose it.
		m_gpsEventNavigation.addListener(new GpsEventNavigation.Listener() {
			@Override
			public void onChange() {
				if (hasSession() && !m_session.getPaintPanel().isInEventHandling()) {
					EventTimeSpace eventSpace = m_session.m_eventSpace;
					int index = m_gpsEventNavigation.getCurrentIndex();
					if (eventSpace.isValidGpsEventIndex(index)) {
						m_session.setCursorPosition(eventSpace.getSampleTime(eventSpace.getGpsEvent(index)));
					}
				}
			}
		});
		m_showNightDay.addListener(new BooleanVar.Listener() {
			@Override
			public void onChange() {
				if (hasSession()) {
					m_session.requestPaintPanelRepaint();
				}
			}
		});
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Sets the look and feel and shows the main window, on the event dispatch thread.
	 */
	public void launch() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.setLookAndFeel(new PlasticLookAndFeel());
				} catch (Exception ex) {
					ExceptionDialog.showDialog(null, ex);
				}
				createMainFrame();
				m_mainFrame.setVisible(true);
			}
		});
	}

	void createMainFrame() {
		m_mainFrame = new AppFrame();
		m_mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				m_mainFrame.dispose();
				System.exit(0);
			}
		});

		m_mainFrame.getFileMenu().add(new AbstractAction("Open Downloaded Data...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				doOpenDownloadedData();
			}
		});
		m_mainFrame.getNavigateMenu().add(new AbstractAction("Next GPS Event") {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_gpsEventNavigation.next();
			}
		});
		m_mainFrame.getNavigateMenu().add(new AbstractAction("Previous GPS Event") {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_gpsEventNavigation.previous();
			}
		});
		m_mainFrame.getHelpMenu().add(new AbstractAction("Mouse and Keyboard") {
			@Override
			public void actionPerformed(ActionEvent e) {
				AboutDialog.showDialog(App.this, m_mainFrame, "Mouse and Keyboard", AboutDialog.keyboardText);
			}
		});
		m_mainFrame.getHelpMenu().add(new AbstractAction("About") {
			@Override
			public void actionPerformed(ActionEvent e) {
				AboutDialog.showDialog(App.this, m_mainFrame, "About", AboutDialog.aboutText);
			}
		});

		JToggleButton showNightDayButton = new JToggleButton("Night/Day");
		showNightDayButton.setToolTipText("Shade night and day by the sun's elevation");
		BooleanVar.bind(m_showNightDay, showNightDayButton);
		m_mainFrame.addToSessionToolbar(showNightDayButton);
		m_mainFrame.addToAnnotationToolbar(m_annotationsPanel);
		m_annotationsPanel.createButtons();

		m_mainFrame.setSize(new Dimension(1000, 650));
		m_mainFrame.setLocationRelativeTo(null);
	}

	void doOpenDownloadedData() {
		DownloadedFiles files = new DownloadedFiles(m_config.getDownloadDirectory());
		files.scanDownloadedMetaData();
		DownloadedFiles.Entry entry = files.showSelectionDialog(m_mainFrame);
		if (entry != null) {
			openSession(getSessionFiles(entry));
		}
	}

	ISessionFiles getSessionFiles(DownloadedFiles.Entry e) {
		return new SessionFiles(e.accFile, e.gpsFile, e.metaData, e.annotationFile, e.annotation2File);
	}

	/**
	 * Loads the files in the background behind a progress dialog, then shows the new session.
	 */
	void openSession(final ISessionFiles sessionFiles) {
		if (!sessionFiles.loadable()) {
			GuiTools_old.showErrorDialog(m_mainFrame, "The data of the selected tag is incomplete!");
			return;
		}
		final Session session = new Session(this);
		final DownloadProgressDialog progress = new DownloadProgressDialog(m_mainFrame, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					session.load(sessionFiles, progress);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							setSession(session);
						}
					});
				} catch (Throwable ex) {
					progress.stop();
					ExceptionDialog.showDialogInvokeLater(m_mainFrame, ex);
				}
			}
		}).start();
	}

	void setSession(Session session) {
		m_session = session;
		m_gpsEventNavigation.setEventSpace(session.m_eventSpace);
		if (m_mainFrame != null) {
			m_mainFrame.getSessionPanel().removeAll();
			m_mainFrame.getSessionPanel().add(session.getPaintPanel(), BorderLayout.CENTER);
			m_mainFrame.getStatusBarPanel().removeAll();
			m_mainFrame.getStatusBarPanel().add(session.getStatusPanel(), BorderLayout.CENTER);
			DownloadedMetaData metaData = session.m_sessionFiles.getMetaData();
			m_mainFrame.updateTitle(metaData == null ? null
					: metaData.dataId.getStudyName() + " / " + metaData.dataId.getEntityNameOrId());
			m_mainFrame.getContentPane().validate();
			m_mainFrame.repaint();
		}
	}

	public void onGpsEventClicked(GpsEvent gpsEvent) {
		if (hasSession()) {
			m_gpsEventNavigation.setCurrentIndex(m_session.m_eventSpace.getGpsEventIndex(gpsEvent));
		}
	}

	public boolean isShowNightDay() {
		return m_showNightDay.get();
	}

	public boolean hasSession() {
		return m_session != null;
	}

	public Session getSession() {
		return m_session;
	}

	public AppFrame getMainFrame() {
		return m_mainFrame;
	}

	public Config getConfig() {
		return m_config;
	}

	public GpsEventNavigation getGpsEventNavigation() {
		return m_gpsEventNavigation;
	}

	public AnnotationsPanel getAnnotationsPanel() {
		return m_annotationsPanel;
	}
}
