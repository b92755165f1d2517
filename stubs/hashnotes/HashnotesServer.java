/*
 * Stand-in for the notes server that the usage beacon reports to, which cannot be had here. It
 * keeps the notes as files in a folder, one folder per list: <folder>/<list uuid>/<note uuid>.xml.
 * Start: java hashnotes.HashnotesServer <port> <folder>; then point the program at it with
 * -Dhashnotes.url=http://localhost:<port>/
 */
package hashnotes;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HashnotesServer {
    private static final Pattern LIST_UUID = Pattern.compile("listUUID=\"([0-9A-Za-z_-]+)\"");
    private static final Pattern SAFE = Pattern.compile("[0-9A-Za-z_-]+");

    private final HttpServer m_server;
    private final File m_folder;

    public HashnotesServer(int port, File folder) throws IOException {
        m_folder = folder;
        m_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        m_server.createContext("/", this::handle);
    }

    public void start() {
        m_server.start();
    }

    public void stop() {
        m_server.stop(0);
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    /**
     * PUT new-note.xml stores the note in its list under a new uuid; GET note-list.xml/<list>
     * answers the list's notes, GET get-note.xml/<list>/<note> one note.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        for (String segment : path) {
            if (!segment.isEmpty() && !segment.endsWith(".xml") && !SAFE.matcher(segment).matches()) {
                answer(exchange, 400, "<error>bad path</error>");
                return;
            }
        }
        if (exchange.getRequestMethod().equals("PUT") && path[0].equals("new-note.xml")) {
            String note = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher list = LIST_UUID.matcher(note);
            if (!list.find()) {
                answer(exchange, 400, "<error>no listUUID</error>");
                return;
            }
            String uuid = UUID.randomUUID().toString();
            File file = new File(m_folder, list.group(1) + "/" + uuid + ".xml");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), note.replaceFirst("<note ", "<note uuid=\"" + uuid + "\" ").getBytes(StandardCharsets.UTF_8));
            answer(exchange, 200, "<note uuid=\"" + uuid + "\"/>");
        } else if (exchange.getRequestMethod().equals("GET") && path[0].equals("note-list.xml") && path.length == 2) {
            StringBuilder notes = new StringBuilder("<notes>");
            File[] files = new File(m_folder, path[1]).listFiles();
            for (File f : files == null ? new File[0] : files) {
                notes.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
            answer(exchange, 200, notes.append("</notes>").toString());
        } else if (exchange.getRequestMethod().equals("GET") && path[0].equals("get-note.xml") && path.length == 3) {
            File file = new File(m_folder, path[1] + "/" + path[2] + ".xml");
            if (file.exists()) {
                answer(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } else {
                answer(exchange, 404, "<error>no such note</error>");
            }
        } else {
            answer(exchange, 404, "<error>not found</error>");
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HashnotesServer server = new HashnotesServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("notes server on http://localhost:" + server.getPort() + "/, notes in " + args[1]);
    }
}
