/*
 * Models one recording as acceleration bursts read from a burst index, plus time-sorted GPS
 * events, annotations, annotation layers and per-event attribute arrays. The full constructor
 * builds the bursts first. It gives each burst a running first-sample number and merges its
 * per-axis ranges into global ranges. It then sorts the GPS events and attaches each one to the
 * last burst that starts at or before it; that order matters because the attachment searches the
 * burst list. Lookups by burst start time, by sample number and by GPS time all use binary search
 * rounded down to the last element at or before the key. Raw burst samples are loaded on demand
 * through a bounded cache and are read through BurstDataAccess, the sample-linear DataSampler and
 * a job that scores activity in six-minute steps.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.galretix.skunkworks.accelerationviewer.burstcache.BurstData;
import org.galretix.skunkworks.accelerationviewer.burstcache.BurstIndex;
import org.galretix.skunkworks.accelerationviewer.burstcache.BurstIndexEntry;
import org.galretix.skunkworks.accelerationviewer.job.ProgressJob;
import org.galretix.skunkworks.accelerationviewer.model.attributes.AccEventDoubleAttributeUpdater;
import org.galretix.skunkworks.accelerationviewer.model.attributes.AccEventIntervalAttributeUpdater;
import org.galretix.skunkworks.accelerationviewer.model.attributes.BaseAttribute;
import org.galretix.skunkworks.accelerationviewer.model.attributes.DoubleAttribute;
import org.galretix.skunkworks.accelerationviewer.model.attributes.DoubleAttributeArray;
import org.galretix.skunkworks.accelerationviewer.model.attributes.GpsEventDoubleAttributeUpdater;
import org.galretix.skunkworks.accelerationviewer.model.attributes.IntervalAttribute;
import org.galretix.skunkworks.accelerationviewer.model.attributes.IntervalAttributeArray;
import org.galretix.skunkworks.accelerationviewer.model.attributes.ReadonlyDoubleAttribute;
import org.galretix.skunkworks.accelerationviewer.model.attributes.ReadonlyDoubleAttributeArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventTimeSpace {

  static final Logger logger = LoggerFactory.getLogger(EventTimeSpace.class);

  /**
   * Source of burst metadata and raw samples; it is null after the no-argument constructor, so any
   * path that loads burst data needs the full constructor.
   */
  final BurstIndex burstIndex;
  /**
   * Called once per burst while the list is built, and again each time a burst's samples are
   * loaded into the cache.
   */
  final EnrichBurst enrichBurst;

  public enum Sampler {
    Default,
  }

  /**
   * Builds a space with no bursts and a single GPS event at the current time and zero coordinates.
   * Field initializers run before this body, so the event vector exists for addEvent even though
   * it is declared further down.
   */
  public EventTimeSpace() {
    addEvent(new GpsEvent(new DateTime(), 0.0, 0.0));
    this.burstIndex = null;
    this.enrichBurst = null;
  }

  /**
   * Bursts in burst-index order, so a burst's position here equals its burstNo; the binary
   * searches below need this list ascending in both start time and first sample.
   */
  final Vector<AccelerationBurst> m_accBursts = new Vector<AccelerationBurst>();
  /**
   * Total sample count over all bursts, which is also one past the last valid global sample
   * number.
   */
  private int m_accSampleNum;

  /**
   * Whole-recording per-axis ranges rebuilt from the bursts' own ranges; the sampler's
   * getChannelRange hands out these objects themselves, so a caller that changes them changes this
   * model.
   */
  Interval m_xrange = new Interval();
  Interval m_yrange = new Interval();
  Interval m_zrange = new Interval();

  /**
   * Start of the first burst and end of the last, both 0 when there are no bursts; they use the
   * same scale as GpsEvent.getMillis, because GPS times are searched against burst start times.
   */
  long m_startTime;
  long m_endTime;

  /**
   * Sorted by time after construction; the GPS attribute arrays and each burst's indexGpsEvents
   * refer to positions in this order.
   */
  final Vector<GpsEvent> m_gpsEvents = new Vector<GpsEvent>();

  /**
   * annotations of the data
   */
  public final Vector<Annotation> m_annotations = new Vector<Annotation>();

  /**
   * layers annotation are grouped in
   */
  public final Vector<AnnotationLayer> m_annotationLayers = new Vector<AnnotationLayer>();

  public final List<BurstAnnotation> m_burstAnnotations = new ArrayList<BurstAnnotation>();

  /** calculated */
  int m_burstMinSampels;

  /**
   * Smallest and largest per-burst sample count; they stay at Integer.MAX_VALUE and
   * Integer.MIN_VALUE when the index has no entries.
   */
  int m_burstMaxSampels;

  /**
   * Copies the given events, then builds the bursts before sorting and attaching the GPS events,
   * since attachment searches the finished burst list. burstIndex and enrichBurst must both be
   * non-null here.
   */
  public EventTimeSpace(List<GpsEvent> gpsEvents, BurstIndex burstIndex, EnrichBurst enrichBurst) {
    m_gpsEvents.addAll(gpsEvents);
    this.burstIndex = burstIndex;
    this.enrichBurst = enrichBurst;
    initBurstsFromIndex();
    sortGpsEvents();
  }

  /**
   * Turns each index entry into an AccelerationBurst whose first global sample is the running sum
   * of the earlier counts. For entries of 100, 50 and 80 samples, the first samples are 0, 100 and
   * 150 and the total is 230.
   */
  private void initBurstsFromIndex() {
    logger.info("initBurstsFromIndex: " + burstIndex.size());
    m_burstMinSampels = Integer.MAX_VALUE;
    m_burstMaxSampels = Integer.MIN_VALUE;
    {
      int numSamples = 0;
      int index = 0;
      for (BurstIndexEntry e : burstIndex.getEntries()) {
        AccelerationBurst burst = new AccelerationBurst();
        burst.burstNo = m_accBursts.size();
        burst.m_startTime = e.timeStart;
        burst.m_endTime = e.timeEnd;
        burst.m_startSample = numSamples;
        numSamples += e.numSamples;
        burst.m_numSamples = e.numSamples;
        burst.m_xrange = new Interval(e.xmin, e.xmax);
        burst.m_yrange = new Interval(e.ymin, e.ymax);
        burst.m_zrange = new Interval(e.zmin, e.zmax);
        // Enrichment sees the burst before it is added, with burstNo, times, sample offset and
        // ranges already set.
        enrichBurst.enrichIndex(index, burst);
        m_accBursts.add(burst);
        index++;

        m_burstMinSampels = (int) Math.min(m_burstMinSampels, burst.m_numSamples);
        m_burstMaxSampels = (int) Math.max(m_burstMaxSampels, burst.m_numSamples);
      }
      m_accSampleNum = numSamples;
    }

    if (m_accBursts.size() > 0) {
      m_startTime = m_accBursts.get(0).m_startTime;
      m_endTime = m_accBursts.get(m_accBursts.size() - 1).m_endTime;
    } else {
      m_startTime = 0;
      m_endTime = 0;
    }

    //
    // calc min max
    //
    {
      // The global ranges are cleared first so they come only from the bursts, then each burst's
      // ranges are accumulated through Interval.add.
      m_xrange.clear();
      m_yrange.clear();
      m_zrange.clear();
      for (int i = 0; i < m_accBursts.size(); i++) {
        AccelerationBurst b = m_accBursts.get(i);
        m_xrange.add(b.m_xrange);
        m_yrange.add(b.m_yrange);
        m_zrange.add(b.m_zrange);
      }
    }
    System.out.println("xrange: " + m_xrange);
    System.out.println("yrange: " + m_yrange);
    System.out.println("zrange: " + m_zrange);
  }

  /**
   * Collections.sort is stable, so events with equal times keep their input order.
   */
  private void sortGpsEvents() {
    Collections.sort(
        m_gpsEvents,
        new Comparator<GpsEvent>() {

          @Override
          public int compare(GpsEvent e1, GpsEvent e2) {
            return e1.m_time.compareTo(e2.m_time);
          }
        });

    //
    // register each gps event with the last burst starting at or before it
    //
    {
      int countGpsEvents = 0;
      // Each event goes to the last burst starting at or before it. With bursts starting at 1000,
      // 2000 and 3000, an event at 2500 goes to burst 1 and one at 500 goes to none. The burst
      // also records the event's sorted position. The event's best sample becomes the burst's
      // first sample, so getSampleTime resolves only to whole bursts.
      for (GpsEvent e : m_gpsEvents) {
        // find the burst
        int burstIndex = findAccelerationBurstIndexByStartTime(e.getMillis());
        if (burstIndex >= 0) {
          m_accBursts.get(burstIndex).m_gpsEvents.add(e);
          m_accBursts.get(burstIndex).indexGpsEvents.add(countGpsEvents);
          e.m_bestSample = m_accBursts.get(burstIndex).m_startSample;
        }
        countGpsEvents++;
      }
    }
  }

  public int getBurstMaxSamples() {
    return m_burstMaxSampels;
  }

  public int getNumGpsEvents() {
    return m_gpsEvents.size();
  }

  public GpsEvent getGpsEvent(int i) {
    return m_gpsEvents.get(i);
  }

  /**
   * Searches the whole vector by equals, so it is linear in the event count; it returns -1 for
   * null or for an event not held here.
   */
  public int getGpsEventIndex(GpsEvent gpsEvent) {
    if (gpsEvent == null) {
      return -1;
    }
    return m_gpsEvents.indexOf(gpsEvent);
  }

  public boolean isValidGpsEventIndex(int eventIndex) {
    if (eventIndex < 0 || eventIndex >= m_gpsEvents.size()) {
      return false;
    }
    return true;
  }

  /**
   * Moves forward one event, clamped to the valid range: with 5 events, 4 gives 4 and -5 gives 0.
   * It returns -1 only when there are no events.
   */
  public int getNextGpsEventIndex(int eventIndex) {
    if (m_gpsEvents.size() == 0) {
      return -1;
    }
    eventIndex++;
    if (eventIndex < 0) {
      eventIndex = 0;
    } else if (eventIndex >= m_gpsEvents.size()) {
      eventIndex = m_gpsEvents.size() - 1;
    }
    return eventIndex;
  }

  /**
   * Moves back one event with the same clamping: 0 stays 0, and with 5 events 9 becomes 4.
   */
  public int getPrevGpsEventIndex(int eventIndex) {
    if (m_gpsEvents.size() == 0) {
      return -1;
    }
    eventIndex--;
    if (eventIndex < 0) {
      eventIndex = 0;
    } else if (eventIndex >= m_gpsEvents.size()) {
      eventIndex = m_gpsEvents.size() - 1;
    }
    return eventIndex;
  }

  private void addEvent(GpsEvent event) {
    m_gpsEvents.add(event);
  }

  public void addAnnotation(Annotation annotation) {
    m_annotations.add(annotation);
  }

  public void addBurstAnnotation(BurstAnnotation annotation) {
    m_burstAnnotations.add(annotation);
  }

  /**
   * Returns a new array, so changing the array does not affect the list held here, though the
   * burst objects are shared.
   */
  public AccelerationBurst[] getAccelerationBursts() {
    return m_accBursts.toArray(new AccelerationBurst[0]);
  }

  /**
   * Cache of loaded burst samples keyed by burstNo. The map keeps insertion order, so once it
   * holds more than MAX_CACHED_BURST_DATA entries it drops the burst loaded longest ago, however
   * recently that burst was read.
   */
  Map<Integer, BurstData> burstDataCache =
      new LinkedHashMap<Integer, BurstData>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, BurstData> eldest) {

          if (size() > MAX_CACHED_BURST_DATA) {
          }
          // Returning true after a put makes LinkedHashMap remove the eldest entry, which holds
          // the size at the limit.
          return size() > MAX_CACHED_BURST_DATA;
        }
      };

  /**
   * Up to 16384 bursts' samples are kept in memory at once.
   */
  static final int MAX_CACHED_BURST_DATA = 1024 * 16;

  public BurstData getBurstData(AccelerationBurst burst) {
    return getBurstData(burst.burstNo);
  }

  /**
   * Serves the burst from the cache, or reads it from the index and lets enrichBurst add to it
   * before caching. A failure in reading or enrichment, including an out-of-range burstNo, is
   * rethrown unchecked and nothing is cached, so the next call tries again.
   */
  public BurstData getBurstData(int burstNo) {
    BurstData b = burstDataCache.get(burstNo);
    if (b == null) {
      try {
        b = burstIndex.readBurstData(burstNo);
        enrichBurst.enrichData(burstNo, m_accBursts.get(burstNo), b);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
      burstDataCache.put(burstNo, b);
    }
    return b;
  }

  public void addLayer(AnnotationLayer layer) {
    m_annotationLayers.add(layer);
  }

  public long getStartTime() {
    return m_startTime;
  }

  public long getEndTime() {
    return m_endTime;
  }

  /**
   * Finds the burst holding a global sample number, using a probe whose only set field is
   * m_startSample and comparing through AccelerationBurst.compare. On a miss binarySearch returns
   * -(insertion point)-1, and -index-2 turns that into the insertion point minus one. With bursts
   * starting at samples 0, 100 and 150, sample 120 gives -3 and then 1, and a sample before the
   * first burst gives -1.
   */
  public int findAccelerationBurstIndexBySample(long time) {
    AccelerationBurst tmp = new AccelerationBurst();
    tmp.m_startSample = time;
    int index =
        Collections.binarySearch(
            m_accBursts,
            tmp,
            new Comparator<AccelerationBurst>() {

              @Override
              public int compare(AccelerationBurst e1, AccelerationBurst e2) {
                return AccelerationBurst.compare(e1, e2);
              }
            });
    if (index < 0) {
      index = -index - 2;
    }
    return index;
  }

  /**
   * Uses the same rounding by start time: an exact match returns that burst, otherwise the last
   * burst starting before time, and -1 when time precedes every burst. When several bursts share a
   * start time, binarySearch may return any of them.
   */
  public int findAccelerationBurstIndexByStartTime(long time) {
    AccelerationBurst tmp = new AccelerationBurst();
    tmp.m_startTime = time;
    int index =
        Collections.binarySearch(
            m_accBursts,
            tmp,
            new Comparator<AccelerationBurst>() {

              @Override
              public int compare(AccelerationBurst e1, AccelerationBurst e2) {
                return AccelerationBurst.compareStartTime(e1, e2);
              }
            });

    if (index < 0) {
      index = -index - 2;
    }
    return index;
  }

  /**
   * Returns the index of the last GPS event at or before time, or -1 when time precedes every
   * event; the probe event carries only the time. With debug set, it prints the raw search result
   * and the converted index.
   */
  public int findGpsEventIndex(long time, boolean debug) {
    GpsEvent tmp = new GpsEvent(new DateTime(time), 0.0, 0.0);
    int index =
        Collections.binarySearch(
            m_gpsEvents,
            tmp,
            new Comparator<GpsEvent>() {

              @Override
              public int compare(GpsEvent e1, GpsEvent e2) {
                return e1.m_time.compareTo(e2.m_time);
              }
            });
    if (debug) {
      System.out.println("debug gps index: " + index);
      if (index < 0) {
        int index2 = -index - 2;
        System.out.println(" insert point: " + index2);
      }
    }
    if (index < 0) {
      index = -index - 2; // last event before time
    }
    return index;
  }

  /**
   * Reports whether any event lies in the closed range from timeStart to timeEnd.
   */
  public boolean hasGpsEvent(long timeStart, long timeEnd) {
    int first = findGpsEventIndex(timeStart, false);
    int last = findGpsEventIndex(timeEnd, false);

    // first is the last event at or before timeStart, so it may lie before the range; that is why
    // each candidate is checked against both bounds.
    if (first >= 0) {
      for (int i = first; i <= last; i++) {
        GpsEvent e = m_gpsEvents.get(i);
        long t = e.getMillis();
        if (t >= timeStart && t <= timeEnd) {
          return true;
        }
      }
    } else if (last >= 0) {
      GpsEvent e = m_gpsEvents.get(last);
      long t = e.getMillis();
      if (t >= timeStart && t <= timeEnd) {
        return true;
      }
    }

    return false;
  }

  /**
   * Works in global sample numbers. It finds the bursts holding timeStart and timeEnd and reports
   * whether any burst between them has GPS events attached. The check works on whole bursts:
   * events are attached per burst, so an event in an end burst counts whether or not it lies
   * within the sample range.
   */
  public boolean hasGpsEventInSampleTime(long timeStart, long timeEnd) {
    int startBurst = findAccelerationBurstIndexBySample(timeStart);
    if (startBurst >= 0) {
      int endBurst = findAccelerationBurstIndexBySample(timeEnd);
      for (int i = startBurst; i <= endBurst; i++) {
        AccelerationBurst b = getAccelerationBurstByIndex(i);
        if (b.m_gpsEvents.size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Collects the attached events of each burst from the one holding timeStart to the one holding
   * timeEnd, in burst order; the list is empty when timeStart lies before the first burst.
   */
  public List<GpsEvent> getGpsEventsInSampleTime(long timeStart, long timeEnd) {
    List<GpsEvent> gpsEvents = new ArrayList<GpsEvent>();

    int startBurst = findAccelerationBurstIndexBySample(timeStart);
    if (startBurst >= 0) {
      int endBurst = findAccelerationBurstIndexBySample(timeEnd);
      for (int i = startBurst; i <= endBurst; i++) {
        AccelerationBurst b = getAccelerationBurstByIndex(i);
        gpsEvents.addAll(b.m_gpsEvents);
      }
    }
    return gpsEvents;
  }

  /**
   * Returns the events whose times lie in the closed range, scanning from the last event at or
   * before timeStart. When timeEnd precedes every event, last is -1 and the result is empty.
   */
  public Vector<GpsEvent> getGpsEvents(long timeStart, long timeEnd) {
    Vector<GpsEvent> gpsEvents = new Vector<GpsEvent>();
    int first = findGpsEventIndex(timeStart, false);
    int last = findGpsEventIndex(timeEnd, false);

    first = Math.max(0, first); // timeStart may lie before the first event
    for (int i = first; i <= last; i++) {
      GpsEvent e = m_gpsEvents.get(i);
      long t = e.getMillis();
      if (t >= timeStart && t <= timeEnd) {
        gpsEvents.add(e);
      }
    }
    return gpsEvents;
  }

  /**
   * Returns the first sample of the burst the event was attached to; sortGpsEvents leaves
   * m_bestSample unchanged for an event that no burst starts before.
   */
  public long getSampleTime(GpsEvent gpsEvent) {
    return gpsEvent.m_bestSample;
  }

  public double getMaxXAcc() {
    return m_xrange.m_max;
  }

  public double getMinXAcc() {
    return m_xrange.m_min;
  }

  public double getMaxYAcc() {
    return m_yrange.m_max;
  }

  public double getMinYAcc() {
    return m_yrange.m_min;
  }

  public double getMaxZAcc() {
    return m_zrange.m_max;
  }

  public double getMinZAcc() {
    return m_zrange.m_min;
  }

  public int getNumAccSamples() {
    return m_accSampleNum;
  }

  /**
   * Returns null rather than throwing for an out-of-range position, so callers can pass the -1
   * from the searches straight in.
   */
  public AccelerationBurst getAccelerationBurstByIndex(int pos) {
    if (pos < 0 || pos >= m_accBursts.size()) {
      return null;
    }
    return m_accBursts.get(pos);
  }

  /**
   * Scores activity in the half-open window [startTime, endTime) from the raw samples of each
   * burst starting between the two times. If the window starts before the first burst but ends
   * inside the data, the scan begins at burst 0. Samples are gathered in burst and sample order,
   * so the step sums below compare neighbours in time, across burst boundaries too.
   */
  public double getBurstActivity(long startTime, long endTime) {
    // find burst index
    int startIndex = findAccelerationBurstIndexByStartTime(startTime);
    int endIndex = findAccelerationBurstIndexByStartTime(endTime);

    if (startIndex < 0 && endIndex >= 0) {
      startIndex = 0;
    }

    Interval xint = new Interval();
    Interval yint = new Interval();
    Interval zint = new Interval();
    xint.clear();
    yint.clear();
    zint.clear();
    List<Double> xa = new ArrayList<Double>();
    List<Double> ya = new ArrayList<Double>();
    List<Double> za = new ArrayList<Double>();

    if (startIndex >= 0 && endIndex >= 0) {
      // One accessor is reused for all bursts; setBurstNo swaps in each burst's cached samples
      // before they are read.
      BurstDataAccess bda = getBurstDataAccess();
      for (int i = startIndex; i <= endIndex; i++) {
        AccelerationBurst burst = getAccelerationBurstByIndex(i);
        bda.setBurstNo(i);
        int numSamples = burst.getNumSamples();
        for (int j = 0; j < numSamples; j++) {
          long sampleTime = burst.getSampleTime(j);
          if (sampleTime >= startTime && sampleTime < endTime) {
            xint.add(bda.getSampleX(j));
            yint.add(bda.getSampleY(j));
            zint.add(bda.getSampleZ(j));
            xa.add(bda.getSampleX(j));
            ya.add(bda.getSampleY(j));
            za.add(bda.getSampleZ(j));
          }
        }
      }
    }

    double xsum = 0.0;
    double ysum = 0.0;
    double zsum = 0.0;

    // Adds up the absolute differences between neighbouring samples per axis. The three lists
    // always have equal length because each in-window sample is added to all three.
    for (int i = 0; i < xa.size() - 1; i++) {
      xsum = xsum + Math.abs(xa.get(i + 1) - xa.get(i));
    }
    for (int i = 0; i < ya.size() - 1; i++) {
      ysum = ysum + Math.abs(ya.get(i + 1) - ya.get(i));
    }
    for (int i = 0; i < za.size() - 1; i++) {
      zsum = zsum + Math.abs(za.get(i + 1) - za.get(i));
    }
    double sum = 0.0;
    sum = xsum + ysum + zsum;
    // Result is the mean absolute step between consecutive samples, averaged over the three axes.
    // For example, x = 0, 2, 1 gives xsum 3; with y and z flat, the scale is 1/((3-1)*3), so the
    // result is 0.5. A single sample has no step and gives 0, and no samples give -0.0.
    double scale = xa.size() == 1 ? 0 : 1 / ((xa.size() - 1.0) * 3.0);
    sum = sum * scale;
    return sum;
  }

  /**
   * Returns the attached GPS events of the bursts starting between startTime and endTime whose own
   * times lie in [startTime, endTime). Unlike getBurstActivity, it returns nothing when startTime
   * precedes the first burst.
   */
  public List<GpsEvent> getBurstGpsEvents(long startTime, long endTime) {
    // find burst index
    int startIndex = findAccelerationBurstIndexByStartTime(startTime);
    int endIndex = findAccelerationBurstIndexByStartTime(endTime);
    List<GpsEvent> gpsEvents = new ArrayList<GpsEvent>();
    if (startIndex >= 0 && endIndex >= 0) {
      for (int i = startIndex; i <= endIndex; i++) {
        AccelerationBurst burst = getAccelerationBurstByIndex(i);
        for (GpsEvent gpsEvent : burst.m_gpsEvents) {
          if (gpsEvent.getMillis() >= startTime && gpsEvent.getMillis() < endTime) {
            gpsEvents.add(gpsEvent);
          }
        }
      }
    }
    return gpsEvents;
  }

  /**
   * Result of CalculateActivityJob: the covered span in milliseconds, the step length and step
   * count, one activity value and one GPS event list per step at matching positions, and the
   * largest value.
   */
  public static class Activity {
    public long start;
    public long end;
    public long dur;
    public int stepSize;
    public long num;
    public List<Double> values = new ArrayList<Double>();
    public List<List<GpsEvent>> gpsEvents = new ArrayList<List<GpsEvent>>();
    public double maxActivity;
  }

  /**
   * Computes activity over whole UTC days, from midnight at the start of the first day to midnight
   * after the last day, in six-minute steps. Each step calls getBurstActivity and
   * getBurstGpsEvents for the same half-open window. The abort flag is checked before each step,
   * and an aborted run returns null rather than partial data.
   */
  public class CalculateActivityJob extends ProgressJob<Activity> {

    @Override
    public Activity run() {
      Activity data = new Activity();

      DateMidnight dmstart = new DateMidnight(new DateTime(getStartTime()).withZone(DateTimeZone.UTC));
      DateMidnight dmend = new DateMidnight(new DateTime(getEndTime()).withZone(DateTimeZone.UTC)).plusDays(1);
      data.start = dmstart.getMillis();
      data.end = dmend.getMillis();
      data.dur = data.end - data.start;
      // Six minutes is 360000 ms, so one day of 86400000 ms gives 240 steps, and the division is
      // exact for any whole number of days.
      data.stepSize = 1000 * 60 * 6;
      data.num = data.dur / data.stepSize;
      long time = data.start;

      double maxActivity = -Double.MAX_VALUE;
      for (int i = 0; i < data.num && !isAbortRequested(); i++) {
        // Reports progress every 100 steps as the share of the span already covered; at step 120
        // of 240 that is 43200000*100/86400000 = 50%.
        if (i % 100 == 0) {
          updateProgressInfo(String.format("processed %d%%", (time - data.start) * 100 / data.dur));
        }
        double activity = getBurstActivity(time, time + data.stepSize);
        // When there are no steps maxActivity stays -Double.MAX_VALUE.
        maxActivity = Math.max(activity, maxActivity);
        System.out.println(new DateTime(time, DateTimeZone.UTC) + ", " + activity);
        data.gpsEvents.add(getBurstGpsEvents(time, time + data.stepSize));
        data.values.add(activity);
        time += data.stepSize;
      }
      data.maxActivity = maxActivity;

      if (isAbortRequested()) {
        data = null;
      }
      return data;
    }
  };

  public CalculateActivityJob createCalculateActivityJob() {
    return new CalculateActivityJob();
  }

  /**
   * Returns a new accessor with its own current burst. setBurstNo must be called before any
   * getter, because every getter reads the loaded BurstData. Sample indexes are local to the
   * burst, from 0 to its sample count minus one.
   */
  public BurstDataAccess getBurstDataAccess() {
    return new BurstDataAccess() {

      private BurstData burstData;

      @Override
      public void setBurstNo(int burstNo) {
        burstData = getBurstData(burstNo);
      }

      @Override
      public double getSampleX(int sample) {
        return burstData.xvalues[sample];
      }

      @Override
      public double getSampleY(int sample) {
        return burstData.yvalues[sample];
      }

      @Override
      public double getSampleZ(int sample) {
        return burstData.zvalues[sample];
      }

      // Copies the first max X samples into a new array; max must not exceed the stored sample
      // count.
      @Override
      public double[] getSamplesX(int max) {
        double[] values = new double[max];
        for (int i = 0; i < max; i++) {
          values[i] = burstData.xvalues[i];
        }
        return values;
      }

      @Override
      public double[] getSamplesY(int max) {
        double[] values = new double[max];
        for (int i = 0; i < max; i++) {
          values[i] = burstData.yvalues[i];
        }
        return values;
      }

      @Override
      public double[] getSamplesZ(int max) {
        double[] values = new double[max];
        for (int i = 0; i < max; i++) {
          values[i] = burstData.zvalues[i];
        }
        return values;
      }

      @Override
      public double getSamplingFreqPerAxis() {
        return burstData.samplingFreqPerAxis;
      }

      // Lists the axis letters in storage order, using each axis' mapping position from 0 to 2:
      // xMapping 2, yMapping 0 and zMapping 1 give "YZX". An axis whose mapping lies outside 0 to
      // 2 is left out.
      @Override
      public String getAxes() {
        String axes = "";
        for (int i = 0; i < 3; i++) {
          if (burstData.xMapping == i) {
            axes += "X";
          } else if (burstData.yMapping == i) {
            axes += "Y";
          } else if (burstData.zMapping == i) {
            axes += "Z";
          }
        }
        return axes;
      }

      // Writes all samples as one space-separated line, sample by sample, with each sample's axes
      // in the same order as getAxes.
      @Override
      public String getRaw() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < burstData.numSamples; i++) {
          for (int j = 0; j < 3; j++) {
            if (burstData.xMapping == j) {
              if (sb.length() > 0) {
                sb.append(" ");
              }
              sb.append(print(burstData.xvalues[i]));
            } else if (burstData.yMapping == j) {
              if (sb.length() > 0) {
                sb.append(" ");
              }
              sb.append(print(burstData.yvalues[i]));
            } else if (burstData.zMapping == j) {
              if (sb.length() > 0) {
                sb.append(" ");
              }
              sb.append(print(burstData.zvalues[i]));
            }
          }
        }
        return sb.toString();
      }

      // Drops the fraction when a value is whole, so 3.0f prints "3" and 2.5f prints "2.5".
      private String print(float f) {
        int i = (int) f;
        if (i == f) {
          return "" + i;
        }
        return "" + f;
      }

      @Override
      public int getNumSamples() {
        return burstData.numSamples;
      }

      // Gives the sample period cut down to whole milliseconds: 50 Hz gives 20 and 30 Hz gives 33.
      @Override
      public int getStepSizeInMillis() {
        return (int) (1000.0 / burstData.samplingFreqPerAxis);
      }
    };
  }

  /**
   * Per-burst view of raw samples, pointed at one burst at a time with setBurstNo.
   */
  public interface BurstDataAccess {

    void setBurstNo(int burstNo);

    double getSamplingFreqPerAxis();

    String getAxes();

    String getRaw();

    int getNumSamples();

    int getStepSizeInMillis();

    double getSampleX(int sample);

    double getSampleY(int sample);

    double getSampleZ(int sample);

    double[] getSamplesX(int max);

    double[] getSamplesY(int max);

    double[] getSamplesZ(int max);
  }

  /**
   * Returns a DataSampler whose time axis is the global sample number, from 0 to getNumAccSamples.
   * get records a sample window and the bursts it touches, and the channel getters read that
   * stored state, so get must be called first. The fields below shadow the outer m_startTime and
   * m_endTime, so inside this class those names hold sample numbers.
   */
  public DataSampler getSamplerSampleLinear() {
    return new DataSampler() {
      long m_startTime;
      long m_endTime;
      int m_startAccBurst;
      int m_endAccBurst;
      int m_startGpsEvent;
      int m_endGpsEvent;

      @Override
      public long getStartTime() {
        return 0;
      }

      @Override
      public long getEndTime() {
        return getNumAccSamples();
      }

      @Override
      public boolean get(long timeStart, long timeEnd) {
        m_startTime = timeStart;
        m_endTime = timeEnd;

        // A window starting past the last sample, or before the first burst, sets m_startAccBurst
        // to -1, and then every channel getter returns a cleared interval.
        if (getNumAccSamples() < timeStart) {
          m_startAccBurst = -1;
        } else {
          m_startAccBurst = findAccelerationBurstIndexBySample(timeStart);
          if (m_startAccBurst != -1) {
            m_endAccBurst = findAccelerationBurstIndexBySample(timeEnd);
          }
        }

        m_startGpsEvent = -1;
        return true;
      }

      // For each burst in the window, if the window is longer than the burst's sample count, the
      // burst's stored X range is used and no samples are loaded. Otherwise the samples are loaded
      // and only those whose global number lies in the closed window are added. A 1000-sample
      // window over 200-sample bursts uses only the stored ranges; a 50-sample window reads
      // samples.
      @Override
      public void getX(Interval out) {
        out.clear();
        if (m_startAccBurst == -1) {
          return;
        }

        for (int i = m_startAccBurst; i <= m_endAccBurst; i++) {
          AccelerationBurst b = getAccelerationBurstByIndex(i);
          if (m_endTime - m_startTime > b.m_numSamples) {
            out.add(b.m_xrange);
          } else {
            BurstData d = getBurstData(i);
            for (int j = 0; j < b.m_numSamples; j++) {
              if (b.m_startSample + j < m_startTime) {
                continue;
              }
              if (b.m_startSample + j > m_endTime) {
                break;
              }
              out.add(d.xvalues[j]);
            }
          }
        }
      }

      // Works like getX, for the Y samples and the bursts' Y ranges.
      @Override
      public void getY(Interval out) {
        out.clear();
        if (m_startAccBurst == -1) {
          return;
        }

        for (int i = m_startAccBurst; i <= m_endAccBurst; i++) {
          AccelerationBurst b = getAccelerationBurstByIndex(i);
          if (m_endTime - m_startTime > b.m_numSamples) {
            out.add(b.m_yrange);
          } else {
            BurstData d = getBurstData(i);
            for (int j = 0; j < b.m_numSamples; j++) {
              if (b.m_startSample + j < m_startTime) {
                continue;
              }
              if (b.m_startSample + j > m_endTime) {
                break;
              }
              out.add(d.yvalues[j]);
            }
          }
        }
      }

      // Works like getX, for the Z samples and the bursts' Z ranges.
      @Override
      public void getZ(Interval out) {
        out.clear();
        if (m_startAccBurst == -1) {
          return;
        }

        for (int i = m_startAccBurst; i <= m_endAccBurst; i++) {
          AccelerationBurst b = getAccelerationBurstByIndex(i);
          if (m_endTime - m_startTime > b.m_numSamples) {
            out.add(b.m_zrange);
          } else {
            BurstData d = getBurstData(i);
            for (int j = 0; j < b.m_numSamples; j++) {
              if (b.m_startSample + j < m_startTime) {
                continue;
              }
              if (b.m_startSample + j > m_endTime) {
                break;
              }
              out.add(d.zvalues[j]);
            }
          }
        }
      }

      @Override
      public void getH(Interval out) {
        out.clear();
        if (m_startGpsEvent == -1) {
          return;
        }

        for (int i = m_startGpsEvent; i <= m_endGpsEvent; i++) {
          GpsEvent e = m_gpsEvents.get(i);
          out.add(e.m_height);
        }
      }

      // Channels 1 to 3 are X, Y and Z, and 4 is height; any other number leaves out unchanged.
      @Override
      public void getChannel(int channel, Interval out) {
        switch (channel) {
          case 1:
            getX(out);
            break;
          case 2:
            getY(out);
            break;
          case 3:
            getZ(out);
            break;
          case 4:
            getH(out);
            break;
        }
      }

      // Returns the whole-recording range objects themselves for channels 1 to 3, and throws for
      // any other channel, including 4.
      @Override
      public Interval getChannelRange(int channel) {
        switch (channel) {
          case 1:
            return m_xrange;
          case 2:
            return m_yrange;
          case 3:
            return m_zrange;
          default:
            throw new RuntimeException("unhandled channel: " + channel);
        }
      }

      // True when the window spans more than one burst, that is, when a burst start falls after
      // the window's first sample.
      public boolean getAccBurstStart() {
        if (m_startAccBurst < 0) {
          return false;
        }
        if (m_startAccBurst == m_endAccBurst) {
          return false;
        }
        return true;
      }

      // True when any burst in the window has m_pickstate set. A burst that starts before the
      // window, or ends at or after its end, counts only if at least one of its samples lies in
      // the window; every other burst counts directly.
      private boolean getAccBurstPickstate() {
        if (m_startAccBurst == -1) {
          return false;
        }

        for (int i = m_startAccBurst; i <= m_endAccBurst; i++) {
          AccelerationBurst b = getAccelerationBurstByIndex(i);
          if (b.m_startSample < m_startTime || b.m_startSample + b.m_numSamples >= m_endTime) {
            for (int j = 0; j < b.m_numSamples; j++) {
              if (b.m_startSample + j < m_startTime) {
                continue;
              }
              if (b.m_startSample + j > m_endTime) {
                break;
              }
              if (b.m_pickstate) {
                return true;
              }
            }
          } else if (b.m_pickstate) {
            return true;
          }
        }
        return false;
      }

      // Boolean channels: 8 reports a burst start inside the window and 9 the pick state; any
      // other number throws.
      @Override
      public boolean getChannelBool(int channel) {
        switch (channel) {
          case 8:
            return getAccBurstStart();
          case 9:
            return getAccBurstPickstate();
          default:
            throw new RuntimeException("unsupported channel: " + channel);
        }
      }

      // Adds each burst's stored interval for the attribute: once under the long-window rule used
      // by getX, otherwise once per sample inside the window. The attribute must be registered
      // with addAccEventAttribute, or this throws before out is touched.
      @Override
      public void getChannelIntervalAttribute(IntervalAttribute attribute, Interval out) {
        IntervalAttributeArray array = accEventIntervalAttributeArrays.get(attribute);
        if (array == null) {
          throw new IllegalArgumentException("unsupported attribute: " + attribute);
        }
        out.clear();
        if (m_startAccBurst == -1) {
          return;
        }

        for (int i = m_startAccBurst; i <= m_endAccBurst; i++) {
          AccelerationBurst b = getAccelerationBurstByIndex(i);
          Interval value = array.getValueAt(i);
          if (m_endTime - m_startTime > b.m_numSamples) {
            out.add(value);
          } else {
            BurstData d = getBurstData(i);
            for (int j = 0; j < b.m_numSamples; j++) {
              if (b.m_startSample + j < m_startTime) {
                continue;
              }
              if (b.m_startSample + j > m_endTime) {
                break;
              }
              out.add(value);
            }
          }
        }
      }
    };
  }

  public int getNumLayers() {
    return m_annotationLayers.size();
  }

  /**
   * Copies the layers into a new array in insertion order.
   */
  public AnnotationLayer[] getLayers() {
    AnnotationLayer[] list = new AnnotationLayer[m_annotationLayers.size()];
    for (int i = 0; i < m_annotationLayers.size(); i++) {
      list[i] = m_annotationLayers.get(i);
    }
    return list;
  }

  public void deleteAllReferencesToAnnotation(Annotation an) {}

  /**
   * Removes only the first entry that is the same object; an equal but distinct annotation stays.
   */
  public void deleteAnnotation(Annotation an) {
    for (int i = 0; i < m_annotations.size(); i++) {
      if (m_annotations.get(i) == an) {
        m_annotations.remove(i);
        break;
      }
    }
  }

  public void deleteAllReferencesToBurstAnnotation(BurstAnnotation an) {
  }

  /**
   * Removes only the first burst annotation that is the same object.
   */
  public void deleteBurstAnnotation(BurstAnnotation an) {
    for (int i = 0; i < m_burstAnnotations.size(); i++) {
      if (m_burstAnnotations.get(i) == an) {
        m_burstAnnotations.remove(i);
        break;
      }
    }
  }

  /**
   * Matches annotations by layer id; a null id gives an empty array.
   */
  public Annotation[] getAnnotationsByLayerId(String layerId) {
    if (layerId == null) {
      return new Annotation[0];
    }
    Vector<Annotation> list = new Vector<Annotation>();
    for (Annotation annotation : m_annotations) {
      if (layerId.equals(annotation.getLayerId())) {
        list.add(annotation);
      }
    }
    Annotation[] annotations = new Annotation[list.size()];
    for (int i = 0; i < list.size(); i++) {
      annotations[i] = list.get(i);
    }
    return annotations;
  }

  /**
   * Searches linearly by m_id and returns null when no layer matches, including for a null id.
   */
  public AnnotationLayer getAnnotationLayerById(String layerId) {
    for (AnnotationLayer layer : m_annotationLayers) {
      if (layer.m_id.equals(layerId)) {
        return layer;
      }
    }
    return null;
  }

  public BurstAnnotation[] getBurstAnnotations() {
    return m_burstAnnotations.toArray(new BurstAnnotation[0]);
  }

  /**
   * Burst annotations store a layer name, so the id is first resolved to its layer and then
   * matched against the layer's m_name. An unknown or null id gives an empty array.
   */
  public BurstAnnotation[] getBurstAnnotationsByLayerId(String layerId) {
    if (layerId == null) {
      return new BurstAnnotation[0];
    }
    AnnotationLayer layer = getAnnotationLayerById(layerId);
    if (layer == null) {
      return new BurstAnnotation[0];
    }
    String layerName = layer.m_name;
    Vector<BurstAnnotation> list = new Vector<BurstAnnotation>();
    for (BurstAnnotation annotation : m_burstAnnotations) {
      if (layerName.equals(annotation.m_layer)) {
        list.add(annotation);
      }
    }
    return list.toArray(new BurstAnnotation[0]);
  }

  /**
   * Keeps the annotations of the layer whose covers method accepts the pick range.
   */
  public Annotation[] pickAnnotations(String layerId, long pickStart, long pickEnd) {
    if (layerId == null) {
      return new Annotation[0];
    }
    Vector<Annotation> list = new Vector<Annotation>();
    for (Annotation annotation : m_annotations) {
      if (layerId.equals(annotation.getLayerId()) && annotation.covers(pickStart, pickEnd)) {
        list.add(annotation);
      }
    }
    Annotation[] annotations = new Annotation[list.size()];
    for (int i = 0; i < list.size(); i++) {
      annotations[i] = list.get(i);
    }
    return annotations;
  }

  /**
   * Takes a layer name, unlike pickAnnotations. Both ends of the pick range, in global samples,
   * are mapped to the bursts that hold them, and annotations are tested against those bursts'
   * start times. An end lying before the first burst gives an empty array.
   */
  public BurstAnnotation[] pickBurstAnnotations(String layerName, long pickStart, long pickEnd) {
    if (layerName == null) {
      return new BurstAnnotation[0];
    }
    int startBurstIndex = findAccelerationBurstIndexBySample(pickStart);
    int endBurstIndex = findAccelerationBurstIndexBySample(pickEnd);
    AccelerationBurst startBurst = getAccelerationBurstByIndex(startBurstIndex);
    AccelerationBurst endBurst = getAccelerationBurstByIndex(endBurstIndex);
    logger.info("startBurstIndex: " + startBurstIndex);
    logger.info("endBurstIndex: " + endBurstIndex);
    if (startBurst != null) {
      logger.info("startBurst: " + startBurst.m_startTime);
    }
    if (endBurst != null) {
      logger.info("endBurst: " + endBurst.m_startTime);
    }
    if (startBurst != null && endBurst != null) {
      List<BurstAnnotation> list = new ArrayList<BurstAnnotation>();
      for (BurstAnnotation annotation : m_burstAnnotations) {
        if (layerName.equals(annotation.m_layer)
            && annotation.covers(startBurst.m_startTime, endBurst.m_startTime)) {
          list.add(annotation);
        }
      }
      return list.toArray(new BurstAnnotation[0]);
    } else {
      return new BurstAnnotation[0];
    }
  }

  /**
   * Per-GPS-event double values, one slot per event at its sorted position.
   */
  HashMap<BaseAttribute, DoubleAttributeArray> gpsEventDoubleAttributeArrays = new HashMap<>();

  /**
   * Sizes the array to the current event count; registering the same attribute again replaces its
   * values with a new array.
   */
  public void addGpsEventAttribute(DoubleAttribute attribute) {
    gpsEventDoubleAttributeArrays.put(attribute, new DoubleAttributeArray(getNumGpsEvents()));
  }

  public boolean hasGpsEventAttribute(DoubleAttribute attribute) {
    return gpsEventDoubleAttributeArrays.containsKey(attribute);
  }

  /**
   * Throws when the attribute was never registered.
   */
  public double getGpsEventAttributeAt(DoubleAttribute attribute, int index) {
    DoubleAttributeArray array = gpsEventDoubleAttributeArrays.get(attribute);
    if (array == null) {
      throw new IllegalArgumentException(
          "no DoubleAttributeArray found for attribute: " + attribute);
    }
    return array.getValueAt(index);
  }

  /**
   * Recomputes every slot by calling the updater with this space and each event in sorted order;
   * the attribute must be registered first.
   */
  public void updateGpsEventAttribute(
      DoubleAttribute attribute, GpsEventDoubleAttributeUpdater updater) {
    DoubleAttributeArray array = gpsEventDoubleAttributeArrays.get(attribute);
    if (array == null) {
      throw new IllegalArgumentException(
          "no DoubleAttributeArray found for attribute: " + attribute);
    }
    for (int i = 0; i < getNumGpsEvents(); i++) {
      GpsEvent gpsEvent = getGpsEvent(i);
      array.setValueAt(i, updater.update(this, gpsEvent));
    }
  }

  /**
   * Writable per-burst values, one slot per burstNo.
   */
  HashMap<DoubleAttribute, DoubleAttributeArray> accEventDoubleAttributeArrays = new HashMap<>();

  /**
   * Read-only per-burst values, each array built from an updater given to
   * ReadonlyDoubleAttributeArray together with this space.
   */
  HashMap<ReadonlyDoubleAttribute, ReadonlyDoubleAttributeArray>
      accEventReadonlyDoubleAttributeArrays = new HashMap<>();

  /**
   * Sized to the burst count at registration; registering again discards the earlier values.
   */
  public void addAccEventAttribute(DoubleAttribute attribute) {
    accEventDoubleAttributeArrays.put(attribute, new DoubleAttributeArray(getNumAccBursts()));
  }

  public void addAccEventAttribute(
      ReadonlyDoubleAttribute attribute, AccEventDoubleAttributeUpdater updater) {
    accEventReadonlyDoubleAttributeArrays.put(
        attribute, new ReadonlyDoubleAttributeArray(this, updater));
  }

  public int getNumAccBursts() {
    return m_accBursts.size();
  }

  /**
   * Fills slot i from the updater for burst i; throws when the attribute has no array.
   */
  public void updateAccEventAttribute(
      DoubleAttribute attribute, AccEventDoubleAttributeUpdater updater) {
    DoubleAttributeArray array = accEventDoubleAttributeArrays.get(attribute);
    if (array == null) {
      throw new IllegalArgumentException(
          "no DoubleAttributeArray found for attribute: " + attribute);
    }
    for (int i = 0; i < getNumAccBursts(); i++) {
      AccelerationBurst burst = getAccelerationBurstByIndex(i);
      array.setValueAt(i, updater.update(this, burst));
    }
  }

  public boolean hasAccEventAttribute(DoubleAttribute attribute) {
    return accEventDoubleAttributeArrays.containsKey(attribute);
  }

  public boolean hasAccEventAttribute(ReadonlyDoubleAttribute attribute) {
    return accEventReadonlyDoubleAttributeArrays.containsKey(attribute);
  }

  public DoubleAttributeArray getAccEventAttribute(DoubleAttribute attribute) {
    return accEventDoubleAttributeArrays.get(attribute);
  }

  public ReadonlyDoubleAttributeArray getAccEventAttribute(ReadonlyDoubleAttribute attribute) {
    return accEventReadonlyDoubleAttributeArrays.get(attribute);
  }

  /**
   * Per-burst interval values, read by the sampler's getChannelIntervalAttribute.
   */
  HashMap<IntervalAttribute, IntervalAttributeArray> accEventIntervalAttributeArrays =
      new HashMap<>();

  public void addAccEventAttribute(IntervalAttribute attribute) {
    accEventIntervalAttributeArrays.put(attribute, new IntervalAttributeArray(getNumAccBursts()));
  }

  /**
   * Fills slot i from the updater for burst i; throws when the attribute has no array.
   */
  public void updateAccEventAttribute(
      IntervalAttribute attribute, AccEventIntervalAttributeUpdater updater) {
    IntervalAttributeArray array = accEventIntervalAttributeArrays.get(attribute);
    if (array == null) {
      throw new IllegalArgumentException(
          "no IntervalAttributeArray found for attribute: " + attribute);
    }
    for (int i = 0; i < getNumAccBursts(); i++) {
      AccelerationBurst burst = getAccelerationBurstByIndex(i);
      array.setValueAt(i, updater.update(this, burst));
    }
  }

  public boolean hasAccEventAttribute(IntervalAttribute attribute) {
    return accEventIntervalAttributeArrays.containsKey(attribute);
  }

  /**
   * Returns a read-only view of the live list, not a copy, so later changes here show through it.
   */
  public List<GpsEvent> getGpsEvents() {
    return Collections.unmodifiableList(m_gpsEvents);
  }
}
