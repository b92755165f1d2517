/*
 * Holds the four raw strings a Burst is parsed from, as read from a record, and reports whether
 * all of them are present.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import de.dev3dyne.skunkworks.shared.utils.StdUtils;

public class BurstInput
{
    final String axesStr;
    final String samplingFreqPerAxisStr;
    final String rawStr;
    final String dateStr;

    public BurstInput(String axesStr, String samplingFreqPerAxisStr, String rawStr, String dateStr)
    {
        this.axesStr = axesStr;
        this.samplingFreqPerAxisStr = samplingFreqPerAxisStr;
        this.rawStr = rawStr;
        this.dateStr = dateStr;
    }

    /**
     * True only when StdUtils.empty is false for each of the four strings. Burst checks this
     * before parsing anything.
     */
    public boolean isComplete()
    {
        return !StdUtils.empty(this.dateStr) &&
            !StdUtils.empty(this.axesStr) &&
            !StdUtils.empty(this.samplingFreqPerAxisStr) &&
            !StdUtils.empty(this.rawStr);
    }
}
