/*
 * Builds a Burst from a record whose columns may follow any of three naming schemes. convert looks
 * up four fields under three alternative names each: the axes, the sampling frequency per axis,
 * the raw samples and the start timestamp. It hands the four strings to BurstInput and the Burst
 * constructor, which raises IncompleteBurstException if any of them is missing.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import org.apache.commons.lang.StringUtils;
import org.galretix.client.rest.AbstractRecord;

public class AccRecordToBurstInputAdapter implements RecordToBurst
{
    /**
     * Each field is looked up first under its eobs_ name, then under the hyphenated name, then
     * under the underscore name without a prefix. This order sets the priority when more than one
     * is present.
     */
    private static final String EOBS_ACCELERATION_AXES = "eobs_acceleration_axes";
    private static final String EOBS_ACCELERATION_SAMPLING_FREQUENCY_PER_AXIS = "eobs_acceleration_sampling_frequency_per_axis";
    private static final String EOBS_ACCELERATIONS_RAW = "eobs_accelerations_raw";
    private static final String EOBS_START_TIMESTAMP = "eobs_start_timestamp";

    private static final String OLD_ACCELERATION_AXES = "acceleration-axes";
    private static final String OLD_ACCELERATION_SAMPLING_FREQUENCY_PER_AXIS = "acceleration-sampling-frequency-per-axis";
    private static final String OLD_ACCELERATIONS_RAW = "accelerations-raw";
    private static final String OLD_START_TIMESTAMP = "start-timestamp";

    private static final String MBT_ACCELERATION_AXES = "acceleration_axes";
    private static final String MBT_ACCELERATION_SAMPLING_FREQUENCY_PER_AXIS = "acceleration_sampling_frequency_per_axis";
    private static final String MBT_ACCELERATIONS_RAW = "accelerations_raw";
    private static final String MBT_START_TIMESTAMP = "timestamp";

    public Burst convert(AbstractRecord record) throws IncompleteBurstException
    {
        final String axesStr = this.getValue2(record, EOBS_ACCELERATION_AXES, OLD_ACCELERATION_AXES, MBT_ACCELERATION_AXES);
        final String samplingFreqPerAxisStr = this.getValue2(record, EOBS_ACCELERATION_SAMPLING_FREQUENCY_PER_AXIS,
            OLD_ACCELERATION_SAMPLING_FREQUENCY_PER_AXIS, MBT_ACCELERATION_SAMPLING_FREQUENCY_PER_AXIS);
        final String rawStr = this.getValue2(record, EOBS_ACCELERATIONS_RAW, OLD_ACCELERATIONS_RAW, MBT_ACCELERATIONS_RAW);
        final String dateStr = this.getValue2(record, EOBS_START_TIMESTAMP, OLD_START_TIMESTAMP, MBT_START_TIMESTAMP);
    
        final BurstInput input = new BurstInput(axesStr, samplingFreqPerAxisStr, rawStr, dateStr);
        return new Burst(input);
    }

    private String getValue(AbstractRecord record, String primaryName, String secondaryName, String tertiaryName)
    {
        String value = record.getValue(primaryName);
        if(value != null)
        {
            return value;
        }
        value = record.getValue(secondaryName);
        if(value != null)
        {
            return value;
        }
        value = record.getValue(tertiaryName);
        if(value != null)
        {
            return value;
        }
        throw new RuntimeException("column " + primaryName + ", " + secondaryName + " or " + tertiaryName + " not found.");
    }
    
    /**
     * Returns the first element that commons-lang StringUtils.isNotBlank accepts, meaning not
     * null, not empty and not whitespace only, or null if there is none.
     */
    private static String getFirstNotBlankString(String[] values)
    {
        for(String v : values)	
        {
        	if(StringUtils.isNotBlank(v))
        		return v;
        }
        return null;
    }
    /**
     * Returns the first element that is not null, even an empty one, or null if every element is
     * null.
     */
    private static String getFirstNotNullString(String[] values)
    {
        for(String v : values)	
        {
        	if(v != null)
        		return v;
        }
        return null;
    }
    
    /**
     * Reads all three columns before choosing, so a blank value under a preferred name does not
     * hide a filled one under another name. With values "", null and "XYZ" the result is "XYZ". If
     * every present value is blank, the first non-null one is returned, for example "" for "",
     * null and " ". It throws a RuntimeException naming the columns only when all three are
     * absent.
     */
    private String getValue2(AbstractRecord record, String primaryName, String secondaryName, String tertiaryName)
    {
        String[] values = new String[3];
    	values[0] = record.getValue(primaryName);
    	values[1] = record.getValue(secondaryName);
    	values[2] = record.getValue(tertiaryName);
        
    	String value = getFirstNotBlankString(values);
        if(value != null)
        {
            return value;
        }
        value = getFirstNotNullString(values);
        if(value != null)
        {
            return value;        	
        }
        throw new RuntimeException("column " + primaryName + ", " + secondaryName + " or " + tertiaryName + " not found.");
    }
}
