/*
 * Runs the jobs of the main window as its menus and mouse would: the window's layout, loading an
 * entry and its burst index, mouse handling on the chart, night and day shading, GPS navigation,
 * the earth view, the cluster items, the help texts and the error report of a failed load. Mouse
 * and wheel events are sent to a chart resized to 1000 × 400 px, and their effect is read back
 * from the status bar fields, the cursor and the painted image. Each test starts from a fresh App
 * and a temporary download folder holding one entry; closeMainWindow disposes the frame once a
 * test has made one.
 */
package org.galretix.skunkworks.accelerationviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.chart.ChartPanel;
import org.galretix.skunkworks.accelerationviewer.earth2.EarthView;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.attributes.Vocabulary;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Renderable;

/**
 * The jobs of the main window, through App and Session as the menus run them, without dialogs.
 */
public class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Made fresh before each test.
     */
    App app;
    File downloadDir;

    @Before
    public void setUp() throws Exception {
        app = new App(new String[0]);
        downloadDir = tmp.newFolder("galretix_downloads");
        TestData.writeDownload(downloadDir);
    }

    @After
    public void closeMainWindow() {
        // Several tests never create the main frame, so the field can still be null here.
        if (app.m_mainFrame != null) {
            app.m_mainFrame.dispose();
        }
    }

    // J1: the main window opens in the Plastic look with its menus, the Night/Day toggle and the
    // annotation toolbar
    @Test
    public void mainWindowHasItsMenusAndToolbars() throws Exception {
        app.launch();
        // The empty task returns only after the events queued before it, such as showing the
        // frame, have run on the event thread.
        SwingUtilities.invokeAndWait(() -> {
        });
        assertTrue(app.m_mainFrame.isShowing());
        assertTrue(UIManager.getLookAndFeel() instanceof PlasticLookAndFeel);
        // Builds "Menu:" followed by " item," for each JMenuItem; other menu components such as
        // separators add nothing, so one string compares the whole menu layout.
        StringBuilder menus = new StringBuilder();
        JMenuBar bar = app.m_mainFrame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.append(bar.getMenu(i).getText()).append(':');
            for (Component item : bar.getMenu(i).getMenuComponents()) {
                menus.append(item instanceof JMenuItem ? " " + ((JMenuItem) item).getText() + "," : "");
            }
        }
        assertEquals("File: Open Downloaded Data..., Download Tag Data..., Download Deployment Data..., Download Individual Data...,"
                + " Save Annotations, Convert Old Annotation Files..., Export Acceleration CSV..., Export ODBA CSV...,"
                + " Export Heart Rate CSV..., Save Chart Image...,Edit: New Layer...,Navigate: Next GPS Event, Previous GPS Event,"
                + "Experimental: Activity Plot, MDS Cluster, OPTICS Cluster, Show Earth,Help: Mouse and Keyboard, About,", menus.toString());
        // Clicking the toggle sets the App's night and day flag.
        TestData.find(app.m_mainFrame.getSessionToolbar(), JToggleButton.class, "Night/Day").doClick();
        assertTrue(app.isShowNightDay());
        TestData.find(app.m_mainFrame.getAnnotationToolbar(), JButton.class, "Add Category");
    }

    // J2
    @Test
    public void openDownloadedDataLoadsBurstsGpsAndSunElevation() throws Exception {
        Session session = TestData.openFirstEntry(app, downloadDir);
        EventTimeSpace ets = session.m_eventSpace;
        assertEquals(TestData.BURSTS, ets.getNumAccBursts());
        assertEquals(TestData.FIXES, ets.getNumGpsEvents());
        // Each burst holds 40 samples.
        assertEquals(40 * TestData.BURSTS, ets.getNumAccSamples());
        assertEquals(2088f, ets.getBurstData(0).xvalues[0], 0f);
        assertTrue(ets.hasAccEventAttribute(Vocabulary.SUN_ELEVATION_ANGLE_INTERVAL));
        assertEquals("4711", session.m_sessionFiles.getMetaData().dataId.getEntityNameOrId());
        // The first open writes the burst index next to the entry's data.
        assertTrue(new File(downloadDir, "study-1/tag-7/burst-index.ser").exists());
        assertEquals(Arrays.asList("layer-0", "layer-gps-0"), Arrays.asList(ets.getLayers()[0].getId(), ets.getLayers()[1].getId()));
    }

    // J2
    @Test
    public void indexIsRebuiltWhenOlderThanTheAccelerationFile() throws Exception {
        // This first open writes burst-index.ser.
        TestData.openFirstEntry(app, downloadDir);
        File acc = new File(downloadDir, "study-1/tag-7/acc.csv");
        // Keeps the header and the first three bursts.
        List<String> lines = FileUtils.readLines(acc, StandardCharsets.UTF_8);
        FileUtils.writeLines(acc, "UTF-8", lines.subList(0, 4), "\n");
        // Dating the acc.csv file 2 s after the index marks the index as older; without that, the
        // old index for all bursts would be used instead of the 3 now in the file.
        acc.setLastModified(new File(downloadDir, "study-1/tag-7/burst-index.ser").lastModified() + 2000);
        assertEquals(3, TestData.openFirstEntry(app, downloadDir).m_eventSpace.getNumAccBursts());
    }

    // J2
    @Test
    public void incompleteEntryIsNotLoadable() throws Exception {
        new File(downloadDir, "study-1/tag-7/acc.csv").delete();
        DownloadedFiles files = new DownloadedFiles(downloadDir);
        files.scanDownloadedMetaData();
        assertFalse(app.getSessionFiles(files.m_entries.get(0)).loadable());
    }

    private static void mouse(ChartPanel panel, int id, int x, int mods) {
        // Each helper event uses NOBUTTON with the modifiers that were passed in and a fixed y of
        // 100.
        panel.dispatchEvent(new MouseEvent(panel, id, 0, mods, x, 100, 1, false, MouseEvent.NOBUTTON));
    }

    /**
     * The texts of the status bar's fields: cursor, then selection.
     */
    private static String statusText(Session session) {
        // The status panel's first two children are panels, each with its text field at index 0;
        // the texts are joined by "|".
        JPanel status = session.getStatusPanel();
        return ((JTextField) ((JPanel) status.getComponent(0)).getComponent(0)).getText() + "|"
                + ((JTextField) ((JPanel) status.getComponent(1)).getComponent(0)).getText();
    }

    private static ChartPanel sizedChart(Session session) {
        ChartPanel panel = session.getPaintPanel();
        // As in AnnotationTest.select, the resize event lets the chart fit its width before x
        // positions are used.
        panel.setSize(1000, 400);
        panel.dispatchEvent(new ComponentEvent(panel, ComponentEvent.COMPONENT_RESIZED));
        return panel;
    }

    // J3
    @Test
    public void chartMouseSetsStatusTextsSelectionAndZoom() throws Exception {
        Session session = TestData.openFirstEntry(app, downloadDir);
        ChartPanel panel = sizedChart(session);
        // x = 500 on 1000 px is sample 5760 of 11520, and 5760 / 40 = 144 is sample 0 of burst
        // 144.
        mouse(panel, MouseEvent.MOUSE_MOVED, 500, 0);
        assertTrue(statusText(session), statusText(session).startsWith("burst-0144:sample-000 [2026-06-02 00:00:00"));

        int shift = InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK;
        mouse(panel, MouseEvent.MOUSE_PRESSED, 100, shift);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 150, shift);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 300, shift);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 300, shift);
        assertTrue(panel.hasSelectedRegion());
        assertEquals(40 * TestData.BURSTS / 5, panel.getSelectedRegion().m_endTime - panel.getSelectedRegion().m_startTime);

        // A wheel rotation of -1 at x = 500; x = 500 still shows burst 144 while the left edge
        // moves from burst 0 to burst 14, so the zoom keeps the sample under the mouse in place.
        panel.dispatchEvent(new java.awt.event.MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 500, 100, 0, false,
                java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        mouse(panel, MouseEvent.MOUSE_MOVED, 500, 0);
        assertTrue(statusText(session).startsWith("burst-0144:sample-000"));
        mouse(panel, MouseEvent.MOUSE_MOVED, 0, 0);
        assertTrue(statusText(session), statusText(session).startsWith("burst-0014"));
        // the selection runs from burst 28, sample 32 (04:40:01.6) to burst 86, sample 16 (14:20:00.8)
        assertTrue(statusText(session), statusText(session).endsWith("0d 09h 39m 59s"));
    }

    /**
     * Scans row 300 for a pixel whose RGB value matches exactly.
     */
    private static boolean hasColor(BufferedImage image, java.awt.Color color) {
        for (int x = 0; x < image.getWidth(); x++) {
            if (image.getRGB(x, 300) == color.getRGB()) {
                return true;
            }
        }
        return false;
    }

    // J4
    @Test
    public void nightDayToggleShadesTheChart() throws Exception {
        Session session = TestData.openFirstEntry(app, downloadDir);
        ChartPanel panel = sizedChart(session);
        // With night and day switched off, no night color appears.
        assertFalse(hasColor(panel.paintImage(), ChartPanel.COLOR_NIGHT));
        // Setting the App's flag is enough for the session to follow it.
        app.m_showNightDay.set(true);
        assertTrue(session.isShowNightDay());
        BufferedImage image = panel.paintImage();
        assertTrue(hasColor(image, ChartPanel.COLOR_NIGHT));
        assertTrue(hasColor(image, ChartPanel.COLOR_DAY));
        // 02:00 UTC at 47.7 N is night, 12:00 is day: burst 12 and burst 72 of 288 on 1000 px
        assertEquals(ChartPanel.COLOR_NIGHT.getRGB(), image.getRGB(1000 * 12 / 288 + 1, 300));
        assertEquals(ChartPanel.COLOR_DAY.getRGB(), image.getRGB(1000 * 72 / 288 + 1, 40));
    }

    // J5
    @Test
    public void gpsNavigationMovesTheCursorAndStopsAtBothEnds() throws Exception {
        Session session = TestData.openFirstEntry(app, downloadDir);
        EventTimeSpace ets = session.m_eventSpace;
        GpsEventNavigation nav = app.getGpsEventNavigation();
        // At index 0, previous stays at 0.
        nav.previous();
        assertEquals(0, nav.getCurrentIndex());
        nav.next();
        nav.next();
        assertEquals(2, nav.getCurrentIndex());
        // the fix at 02:03 lies in the burst of 02:00, the 13th
        assertEquals(12 * 40, session.getPaintPanel().getCursorTime());
        // Three steps back from index 2 stop at 0.
        nav.previous();
        nav.previous();
        nav.previous();
        assertEquals(0, nav.getCurrentIndex());
        // At the last event, next stays put and the cursor sits at that event's sample time.
        nav.setCurrentIndex(TestData.FIXES - 1);
        nav.next();
        assertEquals(TestData.FIXES - 1, nav.getCurrentIndex());
        assertEquals(ets.getSampleTime(ets.getGpsEvent(TestData.FIXES - 1)), session.getPaintPanel().getCursorTime());
    }

    // J5
    @Test
    public void clickOnGpsMarkSelectsThatEvent() throws Exception {
        Session session = TestData.openFirstEntry(app, downloadDir);
        ChartPanel panel = sizedChart(session);
        // the fix of 05:03 is in burst 30, at sample 1200 of 11520: x = 104
        mouse(panel, MouseEvent.MOUSE_PRESSED, 105, InputEvent.BUTTON1_MASK);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 105, InputEvent.BUTTON1_MASK);
        // Index 5 is the fix of 05:03, the sixth one.
        assertEquals(5, app.getGpsEventNavigation().getCurrentIndex());
        // the click keeps the cursor where the user put it
        assertEquals(105 * 11520 / 1000, panel.getCursorTime());
    }

    // J17: the earth view needs a session, and shows the marker of the current GPS event, also
    // after other data was opened
    @Test
    public void earthToggleNeedsASessionAndANewSessionClearsIt() throws Exception {
        // layerPath is private, so it is read by reflection to count the markers drawn on the
        // earth.
        Field layerPath = EarthView.class.getDeclaredField("layerPath");
        layerPath.setAccessible(true);
        // Before any session is open, switching the earth on leaves the view hidden.
        app.m_showEarth.set(true);
        assertFalse(app.m_earthView.isVisible());
        // Two passes check that opening data again clears the toggle and hides the view, and that
        // the markers do not pile up: each pass finds exactly one.
        for (int i = 0; i < 2; i++) {
            TestData.openFirstEntry(app, downloadDir);
            assertFalse(app.m_showEarth.get());
            assertFalse(app.m_earthView.isVisible());
            app.m_showEarth.set(true);
            // Waits for the event thread to show the view.
            SwingUtilities.invokeAndWait(() -> {
            });
            assertTrue(app.m_earthView.isVisible());
            app.getGpsEventNavigation().next();
            int markers = 0;
            // Only GlobeAnnotation renderables are counted as markers.
            for (Renderable r : ((RenderableLayer) layerPath.get(app.m_earthView)).getRenderables()) {
                markers += r instanceof GlobeAnnotation ? 1 : 0;
            }
            assertEquals(1, markers);
        }
        // The earth view is not disposed by closeMainWindow, so it is disposed here.
        app.m_earthView.dispose();
    }

    // J15, J16: without data the cluster items open nothing
    @Test
    public void clusterItemsNeedASession() {
        app.createMainFrame();
        TestData.menuItem(app.m_mainFrame.getExperimentalMenu(), "MDS Cluster").doClick();
        TestData.menuItem(app.m_mainFrame.getExperimentalMenu(), "OPTICS Cluster").doClick();
        // No showing frame may have a title ending in "Cluster".
        for (Frame frame : Frame.getFrames()) {
            assertFalse(frame.getTitle(), frame.isShowing() && frame.getTitle().endsWith("Cluster"));
        }
    }

    // J18: Help > About shows the version, Help > Mouse and Keyboard the keyboard text
    @Test
    public void helpShowsTheAboutAndKeyboardTexts() throws Exception {
        app.createMainFrame();
        app.m_mainFrame.setVisible(true);
        // Room for the two texts, one from each dialog.
        final BlockingQueue<String> texts = new ArrayBlockingQueue<>(2);
        for (String item : new String[] {"About", "Mouse and Keyboard"}) {
            // Each answer is registered before its menu item is clicked, so it is ready when that
            // dialog opens.
            TestData.answerDialog(item, dialog -> {
                texts.add(TestData.find(dialog, JTextPane.class, null).getText());
                TestData.find(dialog, JButton.class, "Ok").doClick();
            });
            TestData.menuItem(app.m_mainFrame.getHelpMenu(), item).doClick();
        }
        // The handlers may run on another thread, so poll waits up to 10 s; the texts arrive in
        // the order the items were clicked.
        String about = texts.poll(10, TimeUnit.SECONDS);
        assertTrue(about, about.contains("Version: " + App.getVersion()));
        String keyboard = texts.poll(10, TimeUnit.SECONDS);
        assertTrue(keyboard, keyboard.contains("To zoom the time axis in or out"));
    }

    // J19: a load that fails shows the exception in the error report
    @Test
    public void unparseableAccelerationDataFailsTheLoad() throws Exception {
        // The timestamp field cannot be parsed, so the load fails.
        FileUtils.writeStringToFile(new File(downloadDir, "study-1/tag-7/acc.csv"),
                "eobs_start_timestamp,eobs_acceleration_axes,eobs_acceleration_sampling_frequency_per_axis,eobs_accelerations_raw\n"
                        + "yesterday,XYZ,20.0,1 2 3\n", StandardCharsets.UTF_8);
        final BlockingQueue<String> report = new ArrayBlockingQueue<>(1);
        // Captures the text of the error report and closes it.
        TestData.answerDialog("Bug!", dialog -> {
            report.add(TestData.find(dialog, JTextPane.class, null).getText());
            TestData.find(dialog, JButton.class, "Ok").doClick();
        });
        try {
            TestData.openFirstEntry(app, downloadDir);
            fail();
        } catch (RuntimeException expected) {
            // The load's failure reaches the test wrapped in a RuntimeException.
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
        String text = report.poll(10, TimeUnit.SECONDS);
        assertTrue(text, text.contains("You hit a bug") && text.contains("IllegalArgumentException"));
    }
}
