/*
 * Reports this machine once per construction: the constructor starts a thread that gets an id from
 * SystemInfo.getHashedSystemInfo and checks it against a fixed list of ids. If the id is not
 * listed, the thread passes it with the version to HashnotesApi.newNote. The constructor returns
 * at once while the report runs concurrently.
 */
package org.galretix.skunkworks.accelerationviewer.usability;

import org.galretix.skunkworks.accelerationviewer.App;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beacon {
  
  private static final Logger logger = LoggerFactory.getLogger(Beacon.class);
  
  /** Reports the hashed system id and the version in a background thread, unless the system is blacklisted.
   * @param version 
   */
  public Beacon(final String version) {
    try {
      new Thread(new Runnable() {
        @Override
        public void run() {
          logger.info("thread run...");
          // Catching Throwable keeps any failure of the lookup or upload inside this thread, and
          // the end message is still logged.
          try {
            String id = SystemInfo.getHashedSystemInfo();
            if (!isBlacklisted(id)) {
              // The id is sent as the note's creator and the version as its content.
              HashnotesApi.newNote(HashnotesApi.LIST_UUID, id, version);
            } else {
              logger.info("system is blacklisted.");
            }
          } catch (Throwable t) {
            logger.error("in beacon thread", t);
          }
          logger.info("thread end");
        }
      }).start();
    } catch (Throwable t) {
      logger.error("", t);
    }
  }
  
  // hashed system ids that are not reported
  private static final String[] blacklist = {"e902c8b0f0d7e81619300fb98a4540f9",
    "f9fb280c717b5c448f678535077f7c9c", "9e68a9237540d0391c6e8080aef92756", "a737981b8f4ade837f0d2ea06a992315",
    "b5502c1138cfcd3aa84fda4ac785a909", "f9c9dc8def5bfcc4712cf5bff15728fe", "fc7e95528c6e01869925e2017d0ffa6f",
    "e0aa23c182b52746b3cad202a1a76ee1", "9b05fc07170a482006c7d87cba5b1ba7", "45b24c0d861701ab70f765ecf67541f9",
    "f6db6dc3e8784d9cbccb704c4cf8ee04"
  };
  
  /**
   * Uses an exact, case-sensitive linear scan, so a null id matches nothing and is treated as not
   * listed.
   */
  private boolean isBlacklisted(String id) {
    for(String item : blacklist) {
      if (item.equals(id)) {
        return true;
      }
    }
    return false;
  }
  
  public static void main(String[] args) {
    new Beacon(App.getVersion());
  }
  
}
