package org.galretix.skunkworks.accelerationviewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Writes a download directory as the server leaves it: study-1/tag-7 with metadata.xml, acc.csv
 * (eobs bursts every 10 minutes over two days, 20 Hz, 40 samples, calm at night) and gps.csv
 * (one fix an hour at 47.7 N, 9 E).
 */
public class TestData {
    public static final long START = DateTools.toMillis("2026-06-01 00:00:00.000");
    public static final int BURSTS = 2 * 24 * 6;
    public static final int FIXES = 48;

    public static File writeDownload(File downloadDir) throws Exception {
        File dir = new File(downloadDir, "study-1/tag-7");
        dir.mkdirs();
        StringBuilder acc = new StringBuilder("eobs_start_timestamp,eobs_acceleration_axes,eobs_acceleration_sampling_frequency_per_axis,eobs_accelerations_raw\n");
        for (int i = 0; i < BURSTS; i++) {
            long t = START + i * 600000L;
            int hour = (int) ((t - START) / 3600000L) % 24;
            int amp = hour >= 6 && hour < 20 ? 400 : 40;
            StringBuilder raw = new StringBuilder();
            for (int s = 0; s < 40; s++) {
                raw.append(s == 0 ? "" : " ").append(2048 + (s % 2 == 0 ? amp : -amp)).append(" 2048 2500");
            }
            acc.append(DateTools.toText(t)).append(",XYZ,20.0,").append(raw).append('\n');
        }
        FileUtils.writeStringToFile(new File(dir, "acc.csv"), acc.toString(), StandardCharsets.UTF_8);
        StringBuilder gps = new StringBuilder("timestamp,eobs_type_of_fix,eobs_status,location_lat,location_long,height_above_ellipsoid\n");
        for (int h = 0; h < FIXES; h++) {
            gps.append(DateTools.toText(START + h * 3600000L + 180000L)).append(",3,A,47.7,").append(9.0 + h * 0.01).append(",400\n");
        }
        FileUtils.writeStringToFile(new File(dir, "gps.csv"), gps.toString(), StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "metadata.xml"),
                "<metadata><study id=\"1\" name=\"Storks\"><tag id=\"7\" name=\"4711\"/></study></metadata>", StandardCharsets.UTF_8);
        return dir;
    }

    /**
     * Scans the download directory as File > Open Downloaded Data does and loads its only entry.
     */
    public static Session openFirstEntry(App app, File downloadDir) throws Exception {
        DownloadedFiles files = new DownloadedFiles(downloadDir);
        files.scanDownloadedMetaData();
        Session session = new Session(app);
        session.load(app.getSessionFiles(files.m_entries.get(0)), new EventTimeSpaceUtil.DummyDownloadProgressDialog());
        app.setSession(session);
        return session;
    }

    /**
     * Answers the next dialog with this title that shows, on the event dispatch thread, as the user
     * would while the test waits in the modal dialog.
     */
    public static void answerDialog(final String title, final Consumer<JDialog> answer) {
        new Thread(() -> {
            for (int i = 0; i < 400; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                        SwingUtilities.invokeLater(() -> answer.accept((JDialog) w));
                        return;
                    }
                }
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    public static JMenuItem menuItem(JMenu menu, String text) {
        return find(menu.getPopupMenu(), JMenuItem.class, text);
    }

    /** the component of this type below c, with this text when it is a button */
    public static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                try {
                    return find((Container) child, type, text);
                } catch (AssertionError notBelowThisChild) {
                }
            }
        }
        throw new AssertionError(text);
    }
}
