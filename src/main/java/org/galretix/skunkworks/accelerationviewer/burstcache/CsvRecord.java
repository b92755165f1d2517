package org.galretix.skunkworks.accelerationviewer.burstcache;

import org.galretix.client.rest.AbstractRecord;

/**
 * A record bound to the header of the acceleration CSV; BurstIndex fills it with one line at a
 * time, so the adapter can look values up by column name.
 */
public class CsvRecord extends AbstractRecord
{
}
