/*
 * Checks the burst index. A helper writes the CSV, builds burst-index.ser with CreateBurstIndex
 * and reads it back through BurstIndex with the same record adapter. The tests cover skipped empty
 * bursts, ordering by start time, per-axis extremes, a missing axis and alternative column names.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BurstIndexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * newFile fails if acc.csv already exists, so each test builds one index.
     */
    private BurstIndex index(String csv) throws Exception {
        File acc = tmp.newFile("acc.csv");
        File index = new File(tmp.getRoot(), "burst-index.ser");
        FileUtils.writeStringToFile(acc, csv, StandardCharsets.UTF_8);
        // The constructor is called only to write the index file that BurstIndex then reads.
        new CreateBurstIndex(new AccRecordToBurstInputAdapter(), acc, index, null);
        return new BurstIndex(new AccRecordToBurstInputAdapter(), acc, index);
    }

    // J2
    @Test
    public void indexSkipsIncompleteBurstsAndSortsByTime() throws Exception {
        // The empty burst is skipped, and the XZ burst at 4 Hz is the earliest, so it comes first.
        BurstIndex index = index("eobs_start_timestamp,eobs_acceleration_axes,eobs_acceleration_sampling_frequency_per_axis,eobs_accelerations_raw\n"
                + "2026-06-01 00:10:00.000,XYZ,10.0,1 2 3 4 5 6\n"
                + "2026-06-01 00:20:00.000,XYZ,10.0,\n"
                + "2026-06-01 00:00:00.000,XZ,4.0,7 8 9 10 11 12\n");
        assertEquals(2, index.size());
        BurstIndexEntry first = index.getEntries().iterator().next();
        // Six values over two axes make three samples.
        assertEquals(3, first.numSamples);
        // Three samples at 4 Hz span 750 ms.
        assertEquals(750, first.timeEnd - first.timeStart);
        // In XZ order the values give x 7, 9, 11 and z 8, 10, 12, and the missing y axis reads 0.
        assertEquals(7f, first.xmin, 0f);
        assertEquals(12f, first.zmax, 0f);
        assertEquals(0f, first.ymax, 0f);
        // Index 1 is the XYZ burst at 10 Hz, with x 1, 4 and z 3, 6.
        BurstData data = index.readBurstData(1);
        assertEquals(Arrays.toString(new float[] {1, 4}), Arrays.toString(data.xvalues));
        assertEquals(Arrays.toString(new float[] {3, 6}), Arrays.toString(data.zvalues));
        assertEquals(1, data.yMapping);
    }

    // J2
    @Test
    public void adapterTakesTheFirstNonBlankOfTheColumnAlternatives() throws Exception {
        // The blank eobs_acceleration_axes leaves YX from acceleration-axes, and start-timestamp
        // is chosen over timestamp. Four values on two axes at 2 Hz make 1000 ms, and in YX order
        // x is 2 and 4.
        BurstIndex index = index("acceleration-axes,eobs_acceleration_axes,start-timestamp,timestamp,accelerations_raw,acceleration_sampling_frequency_per_axis\n"
                + "YX,,2026-06-01 00:00:00.000,2020-01-01 00:00:00.000,1 2 3 4,2\n");
        BurstIndexEntry entry = index.getEntries().iterator().next();
        assertEquals(DateTools.toMillis("2026-06-01 00:00:00.000"), entry.timeStart);
        assertEquals(1000, entry.timeEnd - entry.timeStart);
        assertEquals(Arrays.toString(new float[] {2, 4}), Arrays.toString(index.readBurstData(0).xvalues));
    }
}
