/*
 * Adapts a record holding an ECG recording into a single-axis Burst. It reads the sampling
 * frequency, raw samples and start timestamp by column name and passes them to BurstInput with the
 * axis label "X".
 */
package org.galretix.skunkworks.accelerationviewer.heartrate;

import org.galretix.client.rest.AbstractRecord;
import org.galretix.skunkworks.accelerationviewer.burstcache.Burst;
import org.galretix.skunkworks.accelerationviewer.burstcache.BurstInput;
import org.galretix.skunkworks.accelerationviewer.burstcache.IncompleteBurstException;
import org.galretix.skunkworks.accelerationviewer.burstcache.RecordToBurst;

public class EcgRecordToBurstInputAdapter implements RecordToBurst {
  private static final String OLD_START_TIMESTAMP = "start-timestamp";
  private static final String ECG_SAMPLING_FREQUENCY = "ecg-sampling-frequency";
  private static final String ECG_RAW = "ecg-raw";

  @Override
  public Burst convert(AbstractRecord record) throws IncompleteBurstException {
    String axesStr = "X";
    String samplingFreqPerAxisStr =
        getValue(record, ECG_SAMPLING_FREQUENCY);
    String rawStr = getValue(record, ECG_RAW);
    String dateStr = getValue(record, OLD_START_TIMESTAMP);
    BurstInput input = new BurstInput(axesStr, samplingFreqPerAxisStr, rawStr, dateStr);
    Burst burst = new Burst(input);
    return burst;
  }

  /**
   * A missing column fails with an unchecked exception naming that column, not with
   * IncompleteBurstException, so callers catching only the declared exception will not see it.
   */
  private String getValue(AbstractRecord record, String first) {
    String value = record.getValue(first);
    if (value != null) {
      return value;
    }
    throw new RuntimeException("column " + first + " not found.");
  }
}
