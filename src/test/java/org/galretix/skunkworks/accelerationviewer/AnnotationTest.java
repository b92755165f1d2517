/*
 * Exercises annotating bursts through Session and App: a shift-drag is sent to the chart as mouse
 * events, and the annotation that a category button makes is checked by burst index, time and
 * layer. Other tests cover category names, layer ids, renaming a layer in its dialog, saving and
 * reopening annotation files, and the reader and writer of the four-column format. The last two
 * run the conversion task for old files. Each test gets a fresh App and a temporary download
 * folder holding one entry, written in setUp before the test runs.
 */
package org.galretix.skunkworks.accelerationviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.chart.ChartPanel;
import org.galretix.skunkworks.accelerationviewer.job2.IProgress;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationFileReader;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationFileWriter;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationLayer;
import org.galretix.skunkworks.accelerationviewer.model.BurstAnnotation;
import org.galretix.skunkworks.accelerationviewer.model.Categories;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Annotating, saving, reloading and converting annotation files, through Session and App.
 */
public class AnnotationTest {
    /**
     * The rule gives each test its own folder and removes it afterwards, so saved annotation files
     * and backups never carry over into the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    App app;
    /**
     * Root handed to DownloadedFiles and TestData.openFirstEntry; the entry lies one level below
     * it.
     */
    File downloadDir;
    /**
     * Folder of the single entry, returned by writeDownload; annotation.csv, annotation2.csv and
     * their .bak files are written and checked here.
     */
    File tagDir;

    @Before
    public void setUp() throws Exception {
        // Built with no command line arguments; tests that need the main window create it
        // themselves.
        app = new App(new String[0]);
        downloadDir = tmp.newFolder("galretix_downloads");
        // Writes the test entry below downloadDir and keeps its folder for the file checks that
        // follow.
        tagDir = TestData.writeDownload(downloadDir);
    }

    /** shift-drags over the chart from x1 to x2, as the user selects a region */
    private static void select(ChartPanel panel, int x1, int x2) {
        // Left button with shift held is the combination the chart takes as a region selection
        // rather than a plain click.
        int mods = InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK;
        // setSize alone notifies no listener, so the resize event is dispatched to let the chart
        // fit its samples to 1000 px before any x position is turned into a sample.
        panel.setSize(1000, 400);
        panel.dispatchEvent(new java.awt.event.ComponentEvent(panel, java.awt.event.ComponentEvent.COMPONENT_RESIZED));
        // Press, a one-pixel drag, a drag to x2 and the release give the same event order as a
        // real drag, so the region runs from x1 to x2 at a fixed height.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, mods, x1, 100, 1, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, mods, x1 + 1, 100, 1, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, mods, x2, 100, 1, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, mods, x2, 100, 1, false));
    }

    // J6
    @Test
    public void categoryButtonAnnotatesTheSelectedBursts() throws Exception {
        // Opens the entry written in setUp as a session with its chart.
        Session session = TestData.openFirstEntry(app, downloadDir);
        // The name is trimmed, so the button is later found by the text "feeding".
        String name = Categories.getValidName("  feeding ");
        // The category must be in the singleton before createButtons runs, or no button for it
        // would be made.
        Categories.getSingelton().findOrCreate(name);
        app.getAnnotationsPanel().createButtons();
        select(session.getPaintPanel(), 500, 600);
        // Searches the annotation panel's children for the category's button; clicking it
        // annotates the selected region.
        for (java.awt.Component c : app.getAnnotationsPanel().getComponents()) {
            if (c instanceof JButton && "feeding".equals(((JButton) c).getText())) {
                ((JButton) c).doClick();
            }
        }
        EventTimeSpace ets = session.m_eventSpace;
        assertEquals(1, ets.m_burstAnnotations.size());
        BurstAnnotation a = ets.m_burstAnnotations.get(0);
        // x 500..600 of 11520 samples on 1000 px: samples 5760..6912, bursts 144..172
        assertEquals(144, a.getStartBurstIndex());
        assertEquals(172, a.getEndBurstIndex());
        assertEquals("default layer", a.getLayerName());
        // Bursts are 600000 ms apart, so burst 144 starts 144 × 600000 = 86400000 ms (one day)
        // after START.
        assertEquals(TestData.START + 144 * 600000L, a.startBurstStartTime);
        // Adding an annotation marks the session dirty.
        assertTrue(session.needsSaving());
        // pickBurstAnnotations takes a sample range of 40 samples per burst: 6880..6920 is burst
        // 172, the last one annotated, while 173 lies outside, and the gps layer holds none.
        assertEquals(1, ets.pickBurstAnnotations("default layer", 172 * 40, 173 * 40).length);
        assertEquals(0, ets.pickBurstAnnotations("default layer", 173 * 40, 174 * 40).length);
        assertEquals(0, ets.pickBurstAnnotations("gps", 150 * 40, 150 * 40).length);

        // Removal goes through the session, which also empties the event space's list.
        session.doDeleteBurstAnnotation(a);
        assertEquals(0, ets.getBurstAnnotations().length);
    }

    // J6: a blank name is no category, which Add Category's error message rests on
    @Test
    public void categoryNames() {
        // Blank and null names both give null instead of a name.
        assertNull(Categories.getValidName(" "));
        assertNull(Categories.getValidName(null));
        Categories categories = Categories.getSingelton();
        // The same name returns the very same object, not an equal copy.
        assertTrue(categories.findOrCreate("sleeping") == categories.findOrCreate("sleeping"));
    }

    // J6
    @Test
    public void newLayerGetsTheNextIdAndItsOwnRow() throws Exception {
        Session session = TestData.openFirstEntry(app, downloadDir);
        AnnotationLayer layer = new AnnotationLayer();
        layer.setName("behaviour");
        // With layer-0 and layer-gps-0 already present, the new layer receives the id layer-2 and
        // the count becomes 3.
        session.doAddLayer(layer);
        assertEquals("layer-2", layer.getId());
        assertEquals(AnnotationLayer.Type.AnnotationLayer, layer.getType());
        assertEquals(AnnotationLayer.Type.GpsEventLayer, session.m_eventSpace.getAnnotationLayerById("layer-gps-0").getType());
        assertEquals(3, session.m_eventSpace.getNumLayers());
    }

    // J6 and J23: Edit Layer renames the layer in its dialog, and its burst annotations go along
    @Test
    public void renamedLayerKeepsItsBurstAnnotations() throws Exception {
        Session session = TestData.openFirstEntry(app, downloadDir);
        app.createMainFrame();
        app.setSession(session);
        app.m_mainFrame.setVisible(true);
        AnnotationLayer layer = new AnnotationLayer();
        layer.setName("behaviour");
        session.doAddLayer(layer);
        session.m_eventSpace.addBurstAnnotation(new BurstAnnotation(2, 3, "behaviour", "flying", 0, 0));
        // The answer is registered before show is called, so it is ready when the dialog opens; it
        // types the new name and presses Ok.
        TestData.answerDialog("", dialog -> {
            TestData.find(dialog, JTextField.class, null).setText("flight");
            TestData.find(dialog, JButton.class, "Ok").doClick();
        });
        AnnotationLayerDialog.show(session.getPaintPanel(), session, layer);
        assertEquals("flight", layer.getName());
        assertEquals(1, session.m_eventSpace.getBurstAnnotationsByLayerId(layer.getId()).length);
        // This class has no @After, so the frame is disposed here.
        app.m_mainFrame.dispose();
    }

    // J7: annotations come back with their categories and layers, also the user's own layers
    @Test
    public void savedAnnotationsComeBackWithTheirCategories() throws Exception {
        Session session = TestData.openFirstEntry(app, downloadDir);
        // A category holding a comma and quotes checks that the CSV writer and reader keep such
        // text intact; the burst times are START plus 20 and 30 minutes.
        session.m_eventSpace.addBurstAnnotation(new BurstAnnotation(2, 3, "default layer", "a, \"b\"",
                TestData.START + 1200000, TestData.START + 1800000));
        AnnotationLayer layer = new AnnotationLayer();
        layer.setName("flight");
        session.doAddLayer(layer);
        session.m_eventSpace.addBurstAnnotation(new BurstAnnotation(5, 6, "flight", "gliding", 0, 0));
        session.save();
        session.save();
        assertFalse(session.needsSaving());
        assertTrue(new File(tagDir, "annotation2.csv.bak").exists());

        // A new App reads everything back from disk instead of from the session held in memory.
        Session reopened = TestData.openFirstEntry(new App(new String[0]), downloadDir);
        BurstAnnotation a = reopened.m_eventSpace.getBurstAnnotationsByLayerId("layer-0")[0];
        assertEquals("a, \"b\"", a.getCategoryName());
        assertEquals(TestData.START + 1800000, a.endBurstStartTime);
        // Loading registers the file's categories in the singleton.
        assertTrue(Categories.getSingelton().getCategoryByName("a, \"b\"") != null);
        assertEquals("flight", reopened.m_eventSpace.getAnnotationLayerById("layer-2").getName());
        assertEquals("gliding", reopened.m_eventSpace.getBurstAnnotationsByLayerId("layer-2")[0].getCategoryName());
    }

    // J8
    @Test
    public void formatOneFilesReadWithoutTimestamps() throws Exception {
        File f = tmp.newFile("annotation.csv");
        // Four-column header with no timestamp columns.
        FileUtils.writeStringToFile(f, "start-burst-index,end-burst-index,layer,category\n4,6,default layer,flying\n", StandardCharsets.UTF_8);
        List<BurstAnnotation> list = new ArrayList<>();
        new AnnotationFileReader().parse(f, list);
        // -1 marks a burst time that the file did not give.
        assertEquals(-1, list.get(0).startBurstStartTime);
        assertEquals(6, list.get(0).getEndBurstIndex());

        File f2 = tmp.newFile("annotation2.csv");
        // 0 and 1500 ms after the epoch are written with millisecond digits, and the writer always
        // emits the six-column header.
        list.get(0).startBurstStartTime = 0;
        list.get(0).endBurstStartTime = 1500;
        new AnnotationFileWriter().save(list, f2);
        assertEquals("start-burst-index,end-burst-index,layer,category,start-burst-timestamp,end-burst-timestamp\n"
                + "4,6,default layer,flying,1970-01-01 00:00:00.000,1970-01-01 00:00:01.500\n",
                FileUtils.readFileToString(f2, StandardCharsets.UTF_8));
    }

    /**
     * Runs the second phase of File > Convert Old Annotation Files over the format 1 file of the
     * test data; the progress errors and its end are returned.
     */
    private List<Object> convert() throws Exception {
        // The old-format file is written before the scan, so the entry is found with it.
        FileUtils.writeStringToFile(new File(tagDir, "annotation.csv"),
                "start-burst-index,end-burst-index,layer,category\n4,6,default layer,flying\n", StandardCharsets.UTF_8);
        DownloadedFiles files = new DownloadedFiles(downloadDir);
        files.scanDownloadedMetaData();
        // Holds each Throwable passed to setError plus the string "end" when end is called; a run
        // with no error therefore returns ["end"].
        final List<Object> errors = new ArrayList<>();
        IProgress progress = new IProgress() {
            public void setText(String text) {
            }

            public boolean isAborted() {
                return false;
            }

            public void start() {
            }

            public void end() {
                errors.add("end");
            }

            public void setError(Throwable t) {
                errors.add(t);
            }
        };
        // The task is a nested class that is not public, so it is reached by reflection and made
        // accessible, then run on the test thread.
        Constructor<?> task = Class.forName(ConvertAnnotationFiles.class.getName() + "$ConvertOldAnnotationFilesTask")
                .getDeclaredConstructor(App.class, IProgress.class, List.class);
        task.setAccessible(true);
        ((Runnable) task.newInstance(app, progress, files.m_entries)).run();
        return errors;
    }

    // J8
    @Test
    public void convertFillsTheBurstTimestampsOfOldFiles() throws Exception {
        assertEquals(Arrays.asList("end"), convert());
        // Bursts 4 and 6 start 40 and 60 minutes after the data start, since bursts are 10 minutes
        // apart.
        assertEquals("4,6,default layer,flying,2026-06-01 00:40:00.000,2026-06-01 01:00:00.000",
                FileUtils.readLines(new File(tagDir, "annotation2.csv"), StandardCharsets.UTF_8).get(1));
        // The original file is kept as annotation.csv.format1.bak.
        assertTrue(new File(tagDir, "annotation.csv.format1.bak").exists());
    }

    // J8: an entry without its acceleration data is reported and ends the conversion and its
    // progress
    @Test
    public void convertEndsOnAnEntryWithoutData() throws Exception {
        // Without acc.csv the entry cannot be loaded.
        new File(tagDir, "acc.csv").delete();
        // Closes the error dialog that the failed entry brings up.
        TestData.answerDialog("Error", dialog -> TestData.find(dialog, JButton.class, "OK").doClick());
        // No error reaches the progress, and end is still called.
        assertEquals(Arrays.asList("end"), convert());
        assertFalse(new File(tagDir, "annotation2.csv").exists());
    }
}
