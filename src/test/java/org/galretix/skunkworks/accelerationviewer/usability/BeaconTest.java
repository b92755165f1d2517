/*
 * Runs the usage beacon and HashnotesApi against a HashnotesServer started on a free port, inside
 * a temporary folder shared by the whole class. The server's URL goes into the hashnotes.url
 * property before any test touches HashnotesApi. Stored notes show up as files in the folder named
 * by HashnotesApi.LIST_UUID. One test waits for the beacon's note there, then writes a note file
 * by hand and checks that HashnotesApi.main prints it; the other calls the private isBlacklisted
 * by reflection.
 */
package org.galretix.skunkworks.accelerationviewer.usability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.App;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import hashnotes.HashnotesServer;

/**
 * The usage beacon and the note printer against the notes server stand-in, on this machine.
 */
public class BeaconTest {
    /**
     * As a class rule, the folder exists before startServer runs and is removed only after
     * stopServer, so the server can keep its files in it for all tests.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static because the class-level setup and teardown methods share the server and folder.
     */
    static HashnotesServer server;
    static File list;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; getPort reads it back for the URL.
        server = new HashnotesServer(0, tmp.getRoot());
        server.start();
        // read when HashnotesApi is loaded, so before the first use
        System.setProperty("hashnotes.url", "http://localhost:" + server.getPort() + "/");
        // The folder where the server stores the notes of the list; the tests read it and write to
        // it directly.
        list = new File(tmp.getRoot(), HashnotesApi.LIST_UUID);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // J20, J21: the beacon's note arrives at the server and HashnotesApi prints the note it holds
    @Test
    public void beaconNoteArrivesAndTheNoteIsPrinted() throws Exception {
        // Nothing is returned to wait on, so the loop polls the folder up to 100 times at 100 ms.
        // listFiles gives null while the folder does not yet exist.
        new Beacon(App.getVersion());
        for (int i = 0; i < 100 && (list.listFiles() == null || list.listFiles().length == 0); i++) {
            Thread.sleep(100);
        }
        String note = new String(Files.readAllBytes(list.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        // The stored note must carry the hashed system info as created-by and the app version as
        // its text.
        assertTrue(note, note.contains("created-by=\"" + SystemInfo.getHashedSystemInfo() + "\">" + App.getVersion() + "</note>"));

        // Written under the name YOUR_NOTE_UUID.xml; the assertion below shows this is the note
        // main fetches and prints.
        FileUtils.writeStringToFile(new File(list, "YOUR_NOTE_UUID.xml"), "<note>2.0</note>", StandardCharsets.UTF_8);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            HashnotesApi.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim drops the line end that printing adds.
        assertEquals("<note>2.0</note>", printed.toString().trim());
    }

    // J20
    @Test
    public void blacklistMatchesWholeHashedIds() throws Exception {
        // The method is private, so it is found by reflection and made accessible before it is
        // invoked.
        Method isBlacklisted = Beacon.class.getDeclaredMethod("isBlacklisted", String.class);
        isBlacklisted.setAccessible(true);
        Beacon beacon = new Beacon(App.getVersion());
        assertTrue((Boolean) isBlacklisted.invoke(beacon, "e902c8b0f0d7e81619300fb98a4540f9"));
        // Matching is case-sensitive, so the same id in capitals is not blacklisted. A null id
        // must give false, not an exception, or invoke would fail the test.
        assertFalse((Boolean) isBlacklisted.invoke(beacon, "E902C8B0F0D7E81619300FB98A4540F9"));
        assertFalse((Boolean) isBlacklisted.invoke(beacon, (String) null));
    }
}
