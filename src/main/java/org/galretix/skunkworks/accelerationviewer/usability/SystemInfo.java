package org.galretix.skunkworks.accelerationviewer.usability;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Identifies this machine and user without telling who they are.
 */
public class SystemInfo {
  private static final String[] PROPERTIES = {"user.name", "user.home", "os.name", "os.arch", "os.version"};

  /**
   * The MD5 of the user name, home folder and operating system, as 32 lower case hex digits.
   */
  public static String getHashedSystemInfo() throws Exception {
    StringBuilder info = new StringBuilder();
    for (String property : PROPERTIES) {
      info.append(System.getProperty(property)).append('\n');
    }
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(info.toString().getBytes(StandardCharsets.UTF_8))) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
