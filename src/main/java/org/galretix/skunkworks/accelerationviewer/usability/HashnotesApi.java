/*
 * Sends and reads notes over HTTP with HttpURLConnection. getList and getNote GET an XML resource
 * below HASHNOTES_API and echo its body line by line to standard output, letting any I/O failure
 * reach the caller. newNote builds an XML note from its arguments and PUTs it to
 * HASHNOTES_SERVER_NEW_NOTE_REQUEST, logging failures instead of throwing. Setting hashnotes.url
 * makes both base addresses the same.
 */
package org.galretix.skunkworks.accelerationviewer.usability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashnotesApi {

  private static final Logger logger = LoggerFactory.getLogger(HashnotesApi.class);
  
  // The system property hashnotes.url replaces both server addresses, e.g. http://localhost:8089/
  private static final String HASHNOTES_SERVER_NEW_NOTE_REQUEST = 
      System.getProperty("hashnotes.url", "https://www.notes-server.example/projects/prod/hashnotes-server/rest/") + "new-note.xml";
  private static final String HASHNOTES_API = System.getProperty("hashnotes.url", "https://www.hashnotes-api.example/hashnotes-server/rest/");
  private static final String VERSION_NOTE_UUID = "YOUR_NOTE_UUID";

  public static void main(String[] args) throws Exception {
    getNote(LIST_UUID, VERSION_NOTE_UUID);
  }
  
  /**
   * Prints the note list to standard output.
   * @throws MalformedURLException
   * @throws IOException
   * @throws ProtocolException
   */
  public static void getList() throws MalformedURLException, IOException, ProtocolException {
    URL url = new URL(HASHNOTES_API + "note-list.xml/" + LIST_UUID);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    // For an HTTP error status this call throws IOException, so nothing is printed and the
    // exception reaches the caller.
    InputStream is = connection.getInputStream();
    try (BufferedReader in = new BufferedReader(
            new InputStreamReader(is))) {
    String inputLine;
    while ((inputLine = in.readLine()) != null)
    System.out.println(inputLine);
    }
  }
  
  /** Prints the given note of the given list to standard output.
   * @throws IOException 
   * @throws MalformedURLException 
   * @throws ProtocolException 
   */
  private static void getNote(String listUUID, String uuid) throws MalformedURLException, IOException, ProtocolException {
    // Both ids are joined into the path as given, with no URL encoding.
    URL url = new URL(HASHNOTES_API + "get-note.xml/" + listUUID + "/" + uuid);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    InputStream is = connection.getInputStream();
    try (BufferedReader in = new BufferedReader(
            new InputStreamReader(is))) {
    String inputLine;
    while ((inputLine = in.readLine()) != null)
    System.out.println(inputLine);
    }
  }
  
  /**
   * Package-private so Beacon can pass it as the target list.
   */
  static final String LIST_UUID = "YOUR_LIST_UUID";
  /**
   * Sends a new note with the given content to the given list via HTTP PUT.
   * Errors are logged and otherwise ignored; the response body is not read.
   */
  public static void newNote(String listUUID, String createdBy, String content) {
    
    URL url = null;
    try {
      url = new URL(HASHNOTES_SERVER_NEW_NOTE_REQUEST);
    } catch (MalformedURLException e) {
      // A malformed address ends the call silently, while later failures are logged.
      return;
    }
    StringBuilder sb = new StringBuilder();
    // Arguments go into the XML unescaped; for listUUID L, createdBy abc and content 1.0 the body
    // is <note listUUID="L" title="title" created-by="abc">1.0</note>.
    sb.append("<note listUUID=\"");
    sb.append(listUUID);
    sb.append("\"");
    sb.append(" title=\"title\"");
    sb.append(" created-by=\"");
    sb.append(createdBy);
    sb.append("\">");
    sb.append(content);
    sb.append("</note>");
    String request = sb.toString();
    
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) url.openConnection();
    } catch (IOException e) {
      logger.info(e.toString());
      return;
    }
    try {
      connection.setRequestMethod("PUT");
    } catch (ProtocolException e1) {
      logger.info(e1.toString());
      return;
    }
    // setDoOutput must be true before getOutputStream is called, or that call throws
    // ProtocolException.
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
    connection.setDoInput(true);
    OutputStream os = null;
    try {
      os = connection.getOutputStream();
      IOUtils.write(request, os);
    } catch (IOException e) {
      logger.info(e.toString());
      return;
    } finally {
      // closeQuietly also accepts the null left when getOutputStream failed.
      IOUtils.closeQuietly(os);
    }
    // Requesting the input stream completes the exchange; an HTTP error status raises IOException,
    // which is logged, and on success the body is closed unread.
    InputStream is = null;
    try {
      is = connection.getInputStream();
    } catch (IOException e) {
      logger.info(e.toString());
      return;
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

}
