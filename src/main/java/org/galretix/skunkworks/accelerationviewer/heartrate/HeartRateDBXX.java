/*
 * Loads a semicolon-separated heart-rate table, one row per burst, into HeartRateEntry objects
 * kept both in file order and keyed by burst index. Both constructors end in load, which checks
 * the exact header, parses seven columns per row (accepting comma or dot decimals) and hands each
 * entry to add. A malformed row, bad number or repeated index aborts construction with a
 * RuntimeException. Lookups by an unknown index return an all-zero placeholder rather than null.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.galretix.skunkworks.accelerationviewer.DateTools;

/**
 * Reads heart rates
 * 
 */
public class HeartRateDBXX {

  /**
   * Rows in file order; this list backs getHeartRates and getBurstNoList.
   */
  private final List<HeartRateEntry> entries = new ArrayList<HeartRateEntry>();
  /**
   * Burst index to entry; get uses it for lookups and add uses it to reject duplicates.
   */
  private final Map<Integer, HeartRateEntry> map = new HashMap<Integer, HeartRateEntry>();

  /**
   * The file is opened and closed here, and an IOException is rethrown unchecked.
   */
  public HeartRateDBXX(File db) {
    try (FileReader reader = new FileReader(db)) {
      load(reader);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The Reader is not closed here, so closing it stays with the caller.
   */
  @SuppressWarnings("resource")
  public HeartRateDBXX(Reader db) {
    load(db);
  }

  private void load(Reader db) {
    try {
      BufferedReader reader = new BufferedReader(db);
      String header = reader.readLine();
      if (header == null) {
        throw new RuntimeException("no header");
      }
      // The comparison is exact and untrimmed, so extra whitespace or a different column order is
      // rejected.
      if (!"burst-start-timestamp;burst-index;beats-per-minute;beat-count;average-beat-interval;stdev-beat-interval;percent-stdev-beat-interval"
          .equals(header)) {
        throw new RuntimeException("wrong header");
      }
      int lineCount = 2;
      while (true) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        // String.split drops trailing empty strings, so a row such as "a;b;c;d;e;;" yields fewer
        // than 7 parts and is rejected.
        String[] parts = line.split(";");
        if (parts.length != 7) {
          throw new RuntimeException("wrong number of columns in line " + lineCount);
        }
        String strStartTimestamp = parts[0].trim();
        String strBurstIndex = parts[1].trim();
        String strBpm = parts[2].trim();
        String strBeatCount = parts[3].trim();
        String strAverageBeatInterval = parts[4].trim();
        String strSdBeatInterval = parts[5].trim();
        String strPsdBeatInterval = parts[6].trim();

        DateTime startTimestamp = DateTools.dateFormatter.parseDateTime(strStartTimestamp);
        // Number format errors from parseInt propagate unchecked and carry no line number.
        int burstIndex = Integer.parseInt(strBurstIndex);
        double bpm = parseDouble(strBpm);
        int beatCount = Integer.parseInt(strBeatCount);
        double avgBeatInterval = parseDouble(strAverageBeatInterval);
        double sdBeatInterval = parseDouble(strSdBeatInterval);
        double psdBeatInterval = parseDouble(strPsdBeatInterval);
        add(new HeartRateEntry(startTimestamp, burstIndex, bpm, beatCount, avgBeatInterval, sdBeatInterval,
            psdBeatInterval));
        ++lineCount;
      }

    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private double parseDouble(String value) {
    // Accepts a decimal comma, so "72,5" parses as 72.5.
    value = value.replace(',', '.');
    return Double.parseDouble(value);
  }

  private void add(HeartRateEntry heartRateEntry) {
    entries.add(heartRateEntry);
    // A repeated index aborts loading, and the first entry for that index stays in the map.
    if (map.containsKey(heartRateEntry.index))
      throw new RuntimeException("duplicated burst index: " + heartRateEntry.index);
    map.put(heartRateEntry.index, heartRateEntry);
  }

  /**
   * Immutable per-burst record; the average and sd beat intervals are stored but have no getters
   * here.
   */
  public static class HeartRateEntry {

    private final DateTime startTimestamp;
    private final int index;
    private final double bpm;
    private final double psdBeatInterval;
    private final int numBeats;
    private final double sdBeatInterval;
    private final double avgBeatInterval;

    public HeartRateEntry(DateTime startTimestamp, int index, double bpm, int numBeats, double avgBeatInterval,
        double sdBeatInterval, double psdBeatInterval) {
      this.startTimestamp = startTimestamp;
      this.index = index;
      this.bpm = bpm;
      this.avgBeatInterval = avgBeatInterval;
      this.sdBeatInterval = sdBeatInterval;
      this.psdBeatInterval = psdBeatInterval;
      this.numBeats = numBeats;
    }

    public double getBpm() {
      return bpm;
    }

    public double getPrsd() {
      // sd of the beat interval as percentage of the average beat interval
      return psdBeatInterval;
    }

    public int getNumPeaks() {
      return numBeats;
    }

    public int getIndex() {
      return index;
    }

    /**
     * @return start time of that burst
     */
    public DateTime getStartTimestamp() {
      return startTimestamp;
    }

  }

  public HeartRateEntry get(int index) {
    if (map.containsKey(index))
      return map.get(index);
    // Unknown indices get a fresh placeholder with a null timestamp and all-zero values, so a
    // missing burst shows up as a null getStartTimestamp, not as a null result.
    return new HeartRateEntry(null, index, 0, 0, 0, 0, 0); // default value
  }

  public List<HeartRateEntry> getHeartRates() {
    return Collections.unmodifiableList(entries);
  }

  /**
   * Burst indices in file order, in a new mutable list on each call.
   */
  public List<Integer> getBurstNoList() {
    List<Integer> list = new ArrayList<Integer>();
    for (HeartRateEntry hr : entries) {
      list.add(hr.index);
    }
    return list;
  }
}
