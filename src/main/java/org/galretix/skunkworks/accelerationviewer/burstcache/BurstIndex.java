/*
 * Gives random access to the bursts of a large acceleration CSV through a prebuilt index. The
 * constructor loads the serialized entry list and reads the CSV header into a reusable CsvRecord.
 * It also keeps the file open for random reads. readBurstData seeks to the stored offsets of one
 * entry, parses that single line into the same record and converts it through the adapter into
 * BurstData. Entries keep the order CreateBurstIndex saved them in, which is sorted by start time.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import de.dev3dyne.skunkworks.shared.math.Compare;
import de.dev3dyne.skunkworks.shared.utils.ObjectUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Comparator;
import java.util.List;

public class BurstIndex
{
    /**
     * Thrown when the index file yields no object, or an object that is not a List.
     */
    public static class NoIndexException extends Exception
    {
    }

    private final static String CHARSET = "UTF-8";

    private List<BurstIndexEntry> bursts;

    private RandomAccessFile accRaf;
    private CsvRecord record;

    private final RecordToBurst adapter;

    public BurstIndex(RecordToBurst adapter, final File accCsvFile, File burstIndexFile) throws NoIndexException
    {
        this.adapter = adapter;
        this.open(accCsvFile, burstIndexFile);
    }

    public int size()
    {
        return this.bursts.size();
    }

    public Iterable<BurstIndexEntry> getEntries()
    {
        return this.bursts;
    }

    @SuppressWarnings("unchecked")
    private void open(final File accCsvFile, File burstIndexFile) throws NoIndexException
    {
        this.bursts = null;
        final Object obj = ObjectUtils.loadObject(burstIndexFile);
        if (obj == null)
        {
            throw new NoIndexException();
        }
        try
        {
            // The cast checks only that the object is a List; element types are checked only when
            // entries are read.
            this.bursts = (List<BurstIndexEntry>) obj;
        }
        catch (final Exception ex)
        {
            // cast went wrong
            throw new NoIndexException();
        }

        System.out.println("bursts: " + this.bursts.size());

        // Only the header line is read here, to give the record its attributes. The reader is
        // closed by try-with-resources, while the RandomAccessFile stays open for later reads.
        try (InputStreamReader header = new InputStreamReader(new FileInputStream(accCsvFile), CHARSET))
        {
            final CharBufferCsvParser reader = new CharBufferCsvParser(header, ',');
            // read header line
            this.record = new CsvRecord();
            this.record.start(reader.readLine());
            System.out.println("attributes: " + this.record.getAttributes());
            this.accRaf = new RandomAccessFile(accCsvFile, "r");
        }
        catch (final Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public BurstData readBurstData(int burstNo) throws IOException, Exception
    {
        // burstNo is a list index, so entries follow start-time order; a value outside 0 to size()
        // - 1 makes List.get throw.
        final BurstIndexEntry entry = this.bursts.get(burstNo);
        this.accRaf.seek(entry.fileOfsStart);
        // The stored span covers one whole CSV line. Its bytes are parsed on their own, since the
        // record already holds the header attributes.
        int size = (int) (entry.fileOfsEnd - entry.fileOfsStart);
        byte[] data = new byte[size];
        this.accRaf.read(data, 0, size);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final CharBufferCsvParser cr = new CharBufferCsvParser(new InputStreamReader(bais, CHARSET), ',');
        final List<String> line = cr.readLine();
        // Reuses the single record and file pointer, so each call overwrites what the previous
        // call left there.
        this.record.record(line, 0L, 0L);
        return this.getBurstData();
    }

    private BurstData getBurstData() throws Exception
    {
        final Burst input = this.adapter.convert(this.record);
        return this.createBurstDataFromBurstInput(input);
    }

    private BurstData createBurstDataFromBurstInput(final Burst input) throws Exception
    {
        // Copies the sample arrays and the axis mappings, so absent axes keep -1 and zero samples.
        BurstData accBurst = new BurstData(input.numSamples, input.samplingFreqPerAxis, input.xMapping, input.yMapping, input.zMapping);
        for (int i = 0; i < input.numSamples; ++i)
        {
            final float x = input.xvalues[i];
            final float y = input.yvalues[i];
            final float z = input.zvalues[i];
            accBurst.xvalues[i] = x;
            accBurst.yvalues[i] = y;
            accBurst.zvalues[i] = z;
        }
        return accBurst;
    }

    /**
     * Orders entries by timeStart through Compare.compare. CreateBurstIndex sorts with it before
     * saving.
     */
    public static class BurstIndexEntryComparator implements Comparator<BurstIndexEntry>
    {
        @Override
        public int compare(BurstIndexEntry o1, BurstIndexEntry o2)
        {
            return Compare.compare(o1.timeStart, o2.timeStart);
        }
    }
}
