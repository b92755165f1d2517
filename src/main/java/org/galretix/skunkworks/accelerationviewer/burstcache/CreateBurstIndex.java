/*
 * Builds the burst index file for an acceleration CSV, and the constructor does all the work.
 * GalretixRestClient.processCsvFromInputStream streams the file through an AccRecordCallback,
 * which appends one entry per complete burst. The list is then sorted by start time and saved with
 * ObjectUtils.saveObject for BurstIndex to load.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import de.dev3dyne.skunkworks.shared.utils.ObjectUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.galretix.client.rest.IDownloadProgressListener;
import org.galretix.client.rest.GalretixRestClient;

public class CreateBurstIndex
{
    public CreateBurstIndex(RecordToBurst adapter, final File accCsvFile, File burstIndexFile, IDownloadProgressListener progressListener)
        throws Exception
    {
        this.create(adapter, accCsvFile, burstIndexFile, progressListener);
    }

    private void create(RecordToBurst adapter, final File accCsvFile, File burstIndexFile, IDownloadProgressListener progressListener)
        throws Exception
    {
        final List<BurstIndexEntry> bursts = this.parseAccCsv(adapter, new FileInputStream(accCsvFile), progressListener);
        // Sorting here fixes the burst numbers that BurstIndex.readBurstData takes as list
        // indices.
        Collections.sort(bursts, new BurstIndex.BurstIndexEntryComparator());
        ObjectUtils.saveObject(bursts, burstIndexFile);
    }

    private List<BurstIndexEntry> parseAccCsv(RecordToBurst adapter, final InputStream is, final IDownloadProgressListener progressListener)
        throws Exception
    {
        final List<BurstIndexEntry> bursts = new ArrayList<>();
        GalretixRestClient.processCsvFromInputStream(new BufferedInputStream(is), new AccRecordCallback(bursts, adapter), progressListener);
        return bursts;
    }
}
