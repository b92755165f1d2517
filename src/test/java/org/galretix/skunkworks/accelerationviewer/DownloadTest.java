/*
 * Downloads one deployment through the REST client into a temporary folder with DownloadTask and
 * opens the result as the App would, checking bursts and GPS events within the requested date
 * range. Other tests check the study and deployment lists, the message of a failed login, and that
 * stored credentials are encrypted and can be decrypted again. All tests share one static client;
 * download waits on a latch for the task's callback, since execute returns before the download
 * ends.
 */
package org.galretix.skunkworks.accelerationviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.galretix.client.rest.GalretixRestClient;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.rest.Context;
import org.galretix.skunkworks.accelerationviewer.rest.CredentialsStorageImpl;
import org.galretix.skunkworks.accelerationviewer.rest.DateRange;
import org.galretix.skunkworks.accelerationviewer.rest.Deployment;
import org.galretix.skunkworks.accelerationviewer.rest.DownloadTask;
import org.galretix.skunkworks.accelerationviewer.rest.IDownloadFinished;
import org.galretix.skunkworks.accelerationviewer.rest.RestUtil;
import org.galretix.skunkworks.accelerationviewer.rest.Study;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Downloading from the server (the stand-in data folder that the build's galretix.url names)
 * into the download directory, and opening what arrived.
 */
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all tests; built from the client's base URL constant with a fixed user name and
     * password.
     */
    private static final GalretixRestClient CLIENT = new GalretixRestClient(GalretixRestClient.GALRETIX_BASE_URL_PROD, "anna", "stork2026", null);

    /**
     * Local midnight of the given day in June, in the default time zone.
     */
    private static DateMidnight day(int dayOfJune) {
        return new DateMidnight(2026, 6, dayOfJune, DateTimeZone.getDefault());
    }

    /** runs DownloadTask as Context.download does and writes metadata.xml as App does */
    private File download(DataId dataId, DateRange range) throws Exception {
        File downloadDir = tmp.newFolder();
        // Folder layout study-<id>/<type>-<id>, the one openFirstEntry scans.
        File dir = new File(downloadDir, "study-" + dataId.getStudyId() + "/" + dataId.getEntityTypeLowerCaseName() + "-" + dataId.getEntityId());
        org.galretix.skunkworks.accelerationviewer.rest.DownloadedFiles files = new org.galretix.skunkworks.accelerationviewer.rest.DownloadedFiles();
        files.dataId = dataId;
        files.accFile = new File(dir, "acc.csv");
        files.gpsFile = new File(dir, "gps.csv");
        // The callback counts the latch down; execute returns at once, so the test waits up to 20
        // s and fails if the download has not finished by then.
        final CountDownLatch finished = new CountDownLatch(1);
        DownloadTask task = new DownloadTask(CLIENT, files, new IDownloadFinished() {
            @Override
            public void onDownloadFinished(org.galretix.skunkworks.accelerationviewer.rest.DownloadedFiles downloadedFiles) {
                finished.countDown();
            }
        }, range);
        // The dummy dialog lets the task run without opening a progress window.
        task.setDownloadProgressDialog(new EventTimeSpaceUtil.DummyDownloadProgressDialog());
        task.execute();
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        DownloadedMetaData metaData = new DownloadedMetaData();
        metaData.dataId = dataId;
        DownloadedMetaData.save(metaData, new File(dir, "metadata.xml"));
        return downloadDir;
    }

    // J13
    @Test
    public void downloadedDeploymentOpensWithinItsDateRange() throws Exception {
        List<Study> studies = RestUtil.getAvailableStudies(CLIENT);
        // Index 1 of the name-sorted list is the storks study.
        Study storks = studies.get(1);
        Deployment max = RestUtil.getAvailableDeployments(CLIENT, storks.getId()).get(0);
        // The range starts on day 2 and has no end.
        File downloadDir = download(new DataId(storks, max), new DateRange(day(2), null));

        Session session = TestData.openFirstEntry(new App(new String[0]), downloadDir);
        EventTimeSpace ets = session.m_eventSpace;
        assertEquals("Max 2026", session.m_sessionFiles.getMetaData().dataId.getEntityName());
        // the deployment ends on June 3rd, the range starts on June 2nd: one burst an hour
        assertEquals(24, ets.getNumAccBursts());
        // The data begin at the start of the range.
        assertEquals(DateTools.toMillis("2026-06-02 00:00:00.000"), ets.getStartTime());
        assertEquals(12, ets.getNumGpsEvents());
    }

    // J13
    @Test
    public void studiesAndDeploymentsAsTheUserSeesThem() throws Exception {
        List<String> names = new ArrayList<>();
        for (Study s : RestUtil.getAvailableStudies(CLIENT)) {
            names.add(s.getName());
        }
        // the closed study is left out, the others sorted by name
        assertEquals("[Gulls GPS only, White Storks Radolfzell]", names.toString());
        // Only the second of these two studies has an acceleration sensor.
        assertFalse(RestUtil.checkStudyForAccSensor(CLIENT, "1002"));
        assertTrue(RestUtil.checkStudyForAccSensor(CLIENT, "1001"));
        Deployment unnamed = RestUtil.getAvailableDeployments(CLIENT, 1001L).get(1);
        // A deployment without a name is shown as "#402".
        assertEquals("#402", unnamed.getName());
    }

    // J13: a wrong password gives the login-failed message
    @Test
    public void wrongPasswordShowsTheLoginFailedMessage() throws Exception {
        final BlockingQueue<Object> message = new ArrayBlockingQueue<>(1);
        // Fills in a wrong password and the user name, then presses Download.
        TestData.answerDialog("Login on Galretix Server", dialog -> {
            JPasswordField password = TestData.find(dialog, JPasswordField.class, null);
            password.setText("wrong");
            for (Component c : password.getParent().getComponents()) {
                if (c instanceof JTextField && c != password) {
                    ((JTextField) c).setText("anna");
                }
            }
            TestData.find(dialog, JButton.class, "Download").doClick();
        });
        // Captures the message of the error dialog and closes it with OK.
        TestData.answerDialog("Error", dialog -> {
            message.add(TestData.find(dialog, JOptionPane.class, null).getMessage());
            TestData.find(dialog, JButton.class, "OK").doClick();
        });
        // The credentials storage lives in the temporary folder, so nothing is written outside it.
        new Context(null, new CredentialsStorageImpl(tmp.getRoot().getPath())).showLoginDialog();
        assertEquals("Login failed. Maybe your username or password was wrong.", message.poll(10, TimeUnit.SECONDS));
    }

    // J13
    @Test
    public void rememberedCredentialsAreStoredEncrypted() throws Exception {
        CredentialsStorageImpl storage = new CredentialsStorageImpl(tmp.getRoot().getPath());
        byte[] plain = "anna:stork2026".getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[32];
        // The stored blob is the plain credentials encrypted with a 32-byte key.
        storage.setCredentialsBlob(Context.encrypt(plain, key));
        byte[] stored = FileUtils.readFileToByteArray(new File(tmp.getRoot(), "credentials"));
        // ISO-8859-1 maps each byte to one char, so the raw file can be searched for the plain
        // password as text.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("stork2026"));
        // Decrypting with the same key gives back the plain bytes.
        assertArrayEquals(plain, Context.decrypt(storage.getCredentialsBlob(), key));
        // A key that differs only in its first byte gives different bytes from the stored ones.
        assertFalse(java.util.Arrays.equals(stored, Context.encrypt(plain, new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})));
    }
}
