/*
 * Builds the viewer's main window and keeps the one open session that the save, export, layer and
 * plot actions work on. The constructor loads the config and wires three shared state holders: GPS
 * event navigation moves the chart cursor, the Earth toggle shows or hides the globe view, and the
 * night/day toggle repaints the chart. launch has to run before any menu action, because
 * createMainFrame builds the frame and the file chooser those actions use, and it runs on the
 * event dispatch thread. Opening data, from disk or by download, first offers to save changed
 * annotations. It then loads on a worker thread and hands the finished session back to the event
 * thread through setSession.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import org.galretix.skunkworks.accelerationviewer.activity.ActivityPanel;
import org.galretix.skunkworks.accelerationviewer.cluster.mds.MDSClusterPanel;
import org.galretix.skunkworks.accelerationviewer.cluster.optics.OpticsClusterPanel;
import org.galretix.skunkworks.accelerationviewer.earth2.EarthView;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationLayer;
import org.galretix.skunkworks.accelerationviewer.rest.Context;
import org.galretix.skunkworks.accelerationviewer.rest.CredentialsStorageImpl;
import org.galretix.skunkworks.accelerationviewer.rest.DateRange;
import org.galretix.skunkworks.accelerationviewer.rest.DateRangePanel;
import org.galretix.skunkworks.accelerationviewer.rest.Deployment;
import org.galretix.skunkworks.accelerationviewer.rest.IDownloadDirectory;
import org.galretix.skunkworks.accelerationviewer.rest.IDownloadFinished;
import org.galretix.skunkworks.accelerationviewer.rest.Individual;
import org.galretix.skunkworks.accelerationviewer.rest.Study;
import org.galretix.skunkworks.accelerationviewer.rest.Tag;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;

/**
 * Creates the main window, fills its menus and toolbars and holds the current session.
 */
public class App {
	private static final String VERSION = "1.0";

	Config m_config;
	AppFrame m_mainFrame;
	/**
	 * Null until the first load finishes; actions that need data check hasSession first.
	 */
	Session m_session;
	final GpsEventNavigation m_gpsEventNavigation = new GpsEventNavigation();
	final BooleanVar m_showNightDay = new BooleanVar(false);
	final BooleanVar m_showEarth = new BooleanVar(false);
	final EarthView m_earthView = new EarthView(this, m_showEarth);
	AnnotationsPanel m_annotationsPanel;
	/**
	 * Created only in createMainFrame, so it is null until launch has run; the three CSV exports
	 * and chart image saving share it.
	 */
	JFileChooser m_fileChooser;
	/**
	 * Created on the first download and kept, so later downloads reuse it.
	 */
	Context m_context;
	/**
	 * The open activity plot window or null; the Activity Plot action closes the old one before
	 * opening another.
	 */
	JFrame m_activityFrame;

	public App(String[] args) {
		m_config = ConfigService.getApplicationConfig();
		// A missing config is replaced by the default one, so m_config is never null after
		// construction.
		if (m_config == null) {
			m_config = ConfigService.createDefaultApplicationConfig();
		}
		// The panel is built here, but its buttons are only created in createMainFrame, after it
		// has been put into the toolbar.
		m_annotationsPanel = new AnnotationsPanel(this);
		// The chart cursor follows the current GPS event, unless the chart itself chose it.
		m_gpsEventNavigation.addListener(new GpsEventNavigation.Listener() {
			@Override
			public void onChange() {
				// The paint panel may itself be changing the index while it handles an event;
				// skipping then keeps this listener from setting the cursor again.
				if (hasSession() && !m_session.getPaintPanel().isInEventHandling()) {
					EventTimeSpace eventSpace = m_session.m_eventSpace;
					int index = m_gpsEventNavigation.getCurrentIndex();
					// An index the event space rejects leaves the cursor where it is.
					if (eventSpace.isValidGpsEventIndex(index)) {
						m_session.setCursorPosition(eventSpace.getSampleTime(eventSpace.getGpsEvent(index)));
					}
				}
			}
		});
		m_showEarth.addListener(new BooleanVar.Listener() {
			@Override
			public void onChange() {
				// Every change of the toggle, whether from the menu item or from setSession, shows
				// or hides the globe view.
				m_earthView.setVisible(m_showEarth.get());
			}
		});
		m_showNightDay.addListener(new BooleanVar.Listener() {
			@Override
			public void onChange() {
				// Before any session there is no chart to repaint.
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
		// Swing components should be created on the event dispatch thread, so building the frame
		// waits for it.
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
		// The chooser starts in the user home directory named by the config.
		m_fileChooser = new JFileChooser(m_config.getUserHomeDirectory());
		m_mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The process exits only when askSaveAnnotations allows it; on cancel, or after a
				// failed save, the window stays open.
				if (askSaveAnnotations()) {
					m_mainFrame.dispose();
					System.exit(0);
				}
			}
		});

		m_mainFrame.getFileMenu().add(new AbstractAction("Open Downloaded Data...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				doOpenDownloadedData();
			}
		});
		for (final DataId.EntityType type : DataId.EntityType.values()) {
			// One item per entity type, with the enum name turned into a title, e.g. TAG gives
			// "Download Tag Data...".
			String name = type.toString().charAt(0) + type.toString().substring(1).toLowerCase();
			m_mainFrame.getFileMenu().add(new AbstractAction("Download " + name + " Data...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					doDownload(type);
				}
			});
		}
		m_mainFrame.getFileMenu().add(new AbstractAction("Save Annotations") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSession()) {
					doSaveAnnotations();
				}
			}
		});
		m_mainFrame.getFileMenu().add(new AbstractAction("Convert Old Annotation Files...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConvertAnnotationFiles.convertAnnotationFiles(App.this);
			}
		});
		m_mainFrame.getFileMenu().addSeparator();
		m_mainFrame.getFileMenu().add(new AbstractAction("Export Acceleration CSV...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The export and image items stay enabled without data and do nothing until a
				// session is open.
				if (hasSession()) {
					new AccCsvExport(m_session, m_mainFrame, m_fileChooser).run();
				}
			}
		});
		m_mainFrame.getFileMenu().add(new AbstractAction("Export ODBA CSV...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSession()) {
					new ODBAExport(m_session, m_mainFrame, m_fileChooser).run();
				}
			}
		});
		m_mainFrame.getFileMenu().add(new AbstractAction("Export Heart Rate CSV...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSession()) {
					new HeartRateExport(m_session, m_mainFrame, m_fileChooser).run();
				}
			}
		});
		m_mainFrame.getFileMenu().add(new AbstractAction("Save Chart Image...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSession()) {
					// The chart is rendered at the moment of the click, and the chooser proposes
					// chart.png as the file name.
					ImageSaveUtils.showSaveDialog(m_mainFrame, m_fileChooser, new File("chart.png"), m_session.getPaintPanel().paintImage());
				}
			}
		});
		m_mainFrame.getEditMenu().add(new AbstractAction("New Layer...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSession()) {
					AnnotationLayer layer = new AnnotationLayer();
					// The layer is added only when the dialog returns true; otherwise the new
					// layer is dropped.
					if (NewLayerPanel.showDialog(m_session.getPaintPanel(), m_session, layer)) {
						m_session.doAddLayer(layer);
					}
				}
			}
		});
		m_mainFrame.getNavigateMenu().add(new AbstractAction("Next GPS Event") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Works without a session as well: with no event space, next and previous change
				// nothing.
				m_gpsEventNavigation.next();
			}
		});
		m_mainFrame.getNavigateMenu().add(new AbstractAction("Previous GPS Event") {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_gpsEventNavigation.previous();
			}
		});
		m_mainFrame.getExperimentalMenu().add(new AbstractAction("Activity Plot") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSession()) {
					// Closes any earlier activity plot first, so m_activityFrame always refers to
					// the one that is open.
					doHideActivityPlot();
					m_activityFrame = new JFrame("Activity Plot");
					m_activityFrame.getContentPane().add(new ActivityPanel(App.this, m_activityFrame));
					showFrame(m_activityFrame);
				}
			}
		});
		m_mainFrame.getExperimentalMenu().add(new AbstractAction("MDS Cluster") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSession()) {
					// Cluster windows are not tracked; each click opens another one.
					MDSClusterPanel panel = new MDSClusterPanel();
					panel.setApp(App.this);
					JFrame frame = new JFrame("MDS Cluster");
					frame.getContentPane().add(panel);
					showFrame(frame);
				}
			}
		});
		m_mainFrame.getExperimentalMenu().add(new AbstractAction("OPTICS Cluster") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSession()) {
					OpticsClusterPanel panel = new OpticsClusterPanel();
					panel.setApp(App.this);
					JFrame frame = new JFrame("OPTICS Cluster");
					frame.getContentPane().add(panel);
					showFrame(frame);
				}
			}
		});
		JCheckBoxMenuItem showEarthItem = new JCheckBoxMenuItem("Show Earth");
		// bind ties the checkbox to m_showEarth, whose listener shows or hides the globe.
		BooleanVar.bind(m_showEarth, showEarthItem.getModel());
		m_mainFrame.getExperimentalMenu().add(showEarthItem);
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
		// The button drives m_showNightDay, whose listener repaints the chart.
		BooleanVar.bind(m_showNightDay, showNightDayButton);
		m_mainFrame.addToSessionToolbar(showNightDayButton);
		m_mainFrame.addToAnnotationToolbar(m_annotationsPanel);
		m_annotationsPanel.createButtons();

		// The window starts at 1000 by 650 and is centred on the screen, since its location is
		// relative to null.
		m_mainFrame.setSize(new Dimension(1000, 650));
		m_mainFrame.setLocationRelativeTo(null);
	}

	private void showFrame(JFrame frame) {
		// pack sizes the window to its panel before it is centred over the main window.
		frame.pack();
		frame.setLocationRelativeTo(m_mainFrame);
		frame.setVisible(true);
	}

	/**
	 * Closes the activity plot, if one is open.
	 */
	public void doHideActivityPlot() {
		if (m_activityFrame != null) {
			m_activityFrame.dispose();
			// Clearing the field lets a later call see that nothing is open.
			m_activityFrame = null;
		}
	}

	/**
	 * Offers to save changed annotations; false when the user cancels or saving failed.
	 */
	boolean askSaveAnnotations() {
		// True means go on: with no session, or with nothing changed, there is nothing to lose.
		if (!hasSession() || !m_session.needsSaving()) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(m_mainFrame, "The annotations have changed. Save them?",
				"Save Annotations", JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			doSaveAnnotations();
			// After yes, going on depends on whether the save cleared needsSaving; a failed save,
			// already shown by doSaveAnnotations, keeps the user where they are.
			return !m_session.needsSaving();
		}
		// No goes on without saving; cancel, or closing the dialog, gives false.
		return answer == JOptionPane.NO_OPTION;
	}

	void doSaveAnnotations() {
		try {
			m_session.save();
		} catch (Exception ex) {
			ExceptionDialog.showDialog(m_mainFrame, ex);
		}
	}

	void doOpenDownloadedData() {
		// Opening replaces the session and would lose unsaved annotations, so the user is asked
		// first.
		if (!askSaveAnnotations()) {
			return;
		}
		// A fresh DownloadedFiles is built and scanned on each call.
		DownloadedFiles files = new DownloadedFiles(m_config.getDownloadDirectory());
		files.scanDownloadedMetaData();
		DownloadedFiles.Entry entry = files.showSelectionDialog(m_mainFrame);
		// A null entry opens nothing.
		if (entry != null) {
			openSession(getSessionFiles(entry));
		}
	}

	/**
	 * Logs in, lets the user pick a study, an entity of the type and a date range, downloads its
	 * data into the download directory and opens it.
	 */
	void doDownload(DataId.EntityType type) {
		if (!askSaveAnnotations()) {
			return;
		}
		try {
			if (m_context == null) {
				// Credentials are stored under the application home directory.
				m_context = new Context(m_mainFrame, new CredentialsStorageImpl(m_config.getApplicationHomeDirectory().getPath()));
			}
			Study study = m_context.showSelectStudyDialog();
			// Each dialog that returns null ends the download without a message.
			if (study == null) {
				return;
			}
			final DataId dataId = selectEntity(study, type);
			if (dataId == null) {
				return;
			}
			DateRange dateRange = DateRangePanel.showDialog(m_mainFrame);
			if (dateRange == null) {
				return;
			}
			// Files go into a folder per study and entity under the download directory, e.g. study
			// id 12 and entity id 7 give study-12/tag-7 when the lower case type name is tag.
			final File dir = new File(m_config.getDownloadDirectory(),
					"study-" + study.getId() + "/" + dataId.getEntityTypeLowerCaseName() + "-" + dataId.getEntityId());
			// The session is opened in the finished callback, using the same dir that the
			// directory callback resolves file names against.
			m_context.download(dataId, new IDownloadDirectory() {
				@Override
				public File getFile(String name) {
					return new File(dir, name);
				}
			}, new IDownloadFinished() {
				@Override
				public void onDownloadFinished(org.galretix.skunkworks.accelerationviewer.rest.DownloadedFiles files) {
					openDownload(files, dir);
				}
			}, dateRange);
		} catch (Exception ex) {
			ExceptionDialog.showDialog(m_mainFrame, ex);
		}
	}

	private DataId selectEntity(Study study, DataId.EntityType type) {
		switch (type) {
		case TAG:
			Tag tag = m_context.showSelectTagDialog(study);
			return tag == null ? null : new DataId(study, tag);
		case DEPLOYMENT:
			Deployment deployment = m_context.showSelectDeploymentDialog(study);
			return deployment == null ? null : new DataId(study, deployment);
		// Every type other than TAG and DEPLOYMENT is handled as an individual.
		default:
			Individual individual = m_context.showSelectIndividualDialog(study);
			return individual == null ? null : new DataId(study, individual);
		}
	}

	/**
	 * Writes metadata.xml beside the downloaded files and opens them as File > Open Downloaded
	 * Data would.
	 */
	void openDownload(org.galretix.skunkworks.accelerationviewer.rest.DownloadedFiles files, File dir) {
		try {
			DownloadedMetaData metaData = new DownloadedMetaData();
			// Only the dataId is stored in the metadata.
			metaData.dataId = files.dataId;
			DownloadedMetaData.save(metaData, new File(dir, "metadata.xml"));
			// The annotation files are named here and placed in the same folder as the downloaded
			// data.
			openSession(new SessionFiles(files.accFile, files.gpsFile, metaData, new File(dir, "annotation.csv"),
					new File(dir, "annotation2.csv")));
		} catch (Exception ex) {
			ExceptionDialog.showDialog(m_mainFrame, ex);
		}
	}

	ISessionFiles getSessionFiles(DownloadedFiles.Entry e) {
		return new SessionFiles(e.accFile, e.gpsFile, e.metaData, e.annotationFile, e.annotation2File);
	}

	/**
	 * Loads the files in the background behind a progress dialog, then shows the new session.
	 */
	void openSession(final ISessionFiles sessionFiles) {
		// Incomplete data is refused before any thread or dialog is started.
		if (!sessionFiles.loadable()) {
			GuiTools_old.showErrorDialog(m_mainFrame, "The data of the selected tag is incomplete!");
			return;
		}
		final Session session = new Session(this);
		final DownloadProgressDialog progress = new DownloadProgressDialog(m_mainFrame, true);
		// Loading runs off the event thread, and only the finished session crosses back, through
		// invokeLater, to setSession.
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
		// The globe view is disposed and its toggle turned off, so the new session starts with the
		// globe hidden.
		m_earthView.dispose();
		m_showEarth.set(false);
		m_session = session;
		// Navigation restarts on the new event space with no current event.
		m_gpsEventNavigation.setEventSpace(session.m_eventSpace);
		// Before the frame exists, only the state is replaced.
		if (m_mainFrame != null) {
			m_mainFrame.getSessionPanel().removeAll();
			m_mainFrame.getSessionPanel().add(session.getPaintPanel(), BorderLayout.CENTER);
			m_mainFrame.getStatusBarPanel().removeAll();
			m_mainFrame.getStatusBarPanel().add(session.getStatusPanel(), BorderLayout.CENTER);
			DownloadedMetaData metaData = session.m_sessionFiles.getMetaData();
			// Without metadata the title gets null; otherwise it takes the form "study name /
			// entity name or id".
			m_mainFrame.updateTitle(metaData == null ? null
					: metaData.dataId.getStudyName() + " / " + metaData.dataId.getEntityNameOrId());
			// validate lays out the swapped panels and repaint draws them.
			m_mainFrame.getContentPane().validate();
			m_mainFrame.repaint();
		}
	}

	public void onGpsEventClicked(GpsEvent gpsEvent) {
		if (hasSession()) {
			// Moving navigation to the clicked event's index lets the navigation listener move the
			// cursor as well.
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
