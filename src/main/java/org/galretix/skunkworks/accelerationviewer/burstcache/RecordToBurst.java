/*
 * Converts one AbstractRecord into a parsed Burst, failing with IncompleteBurstException.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import org.galretix.client.rest.AbstractRecord;

public interface RecordToBurst
{
    Burst convert(AbstractRecord record) throws IncompleteBurstException;
}
