/*
 * Detects a heart rate for each acceleration burst of an ECG recording and writes one result per
 * burst to two CSV files. The constructors open writers on the given files, open the recording's
 * event time space, build the list of burst indices (every burst when none is given) and hand
 * everything to a loop. The static entry derives both output names from the input path and loops
 * over all bursts. For each burst, `get` copies the x-axis samples into a `TimeSeries`,
 * `QuasiPeriodicAutoPatternDiscovery` picks its best `Period`, and that period goes to both
 * writers. Both writers are closed after the last burst.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.qa;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.galretix.skunkworks.accelerationviewer.EventTimeSpaceUtil;
import org.galretix.skunkworks.accelerationviewer.burstcache.BurstData;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.CsvWriterGermanConfig;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.CsvWriterUsConfig;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.HeartRateCsvWriter;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.HeartRatePeaksCsvWriter;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.HistogramStrategyFactory;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.Period;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.QuasiPeriodicAutoPatternDiscovery;
import org.galretix.skunkworks.accelerationviewer.heartrate.patternmatching.TimeSeries;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public class HeartrateDetector {


	/**
	 * Immutable bundle of tuning values; only the constructor path forwards `minBpm` and `maxBpm`
	 * to the discovery.
	 */
	public static class Parameters {
		
		final int subpatternSize;
		final int numIterations;
		final double subpatternMinPrsd;
		final double periodMaxPrsd;
		final int minBpm;
		final int maxBpm;

		public Parameters(int subpatternSize, int numIterations,
				double subpatternMinPrsd, double periodMaxPrsd, int minBpm, int maxBpm) {
			super();
			this.subpatternSize = subpatternSize;
			this.numIterations = numIterations;
			this.subpatternMinPrsd = subpatternMinPrsd;
			this.periodMaxPrsd = periodMaxPrsd;
			this.minBpm = minBpm;
			this.maxBpm = maxBpm;
		}
	}
		
	/**
	 * All work happens inside the constructor, and checked exceptions are rethrown wrapped in
	 * `RuntimeException`, so a successfully built instance means every listed burst was written.
	 */
	public HeartrateDetector(Parameters parameters, File inputFile, File heartRateFile, File heartRatePeaksFile, List<Integer> burstNoList) {
		
		try {
			runOnTag(parameters, inputFile, heartRateFile, heartRatePeaksFile, burstNoList);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Passes a null list, which `runOnTag` turns into the indices of every burst.
	 */
	public HeartrateDetector(Parameters parameters, File inputFile, File heartRateFile, File heartRatePeaksFile) {
		
		try {
			runOnTag(parameters, inputFile, heartRateFile, heartRatePeaksFile, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * The heart rate file uses the German CSV config and the peaks file the US config, so the two
	 * outputs are formatted differently.
	 */
	private void runOnTag(Parameters parameters, File inputFile, File heartRateFile, File heartRatePeaksFile,
			List<Integer> burstNoList) throws IOException, Exception {
	
		HeartRateCsvWriter writerHeartRate = new HeartRateCsvWriter(
				new CsvWriterGermanConfig(), new FileWriter(heartRateFile));

		HeartRatePeaksCsvWriter writerHeartRatePeaks = new HeartRatePeaksCsvWriter(
				new CsvWriterUsConfig(), new FileWriter(heartRatePeaksFile));

		EventTimeSpace eventTimeSpace = EventTimeSpaceUtil.openEventTimeSpaceForEcgFile(inputFile);
		
		// no list given: analyse all bursts
		if (burstNoList == null) {
			burstNoList = new ArrayList<Integer>();
			for (int i = 0 ; i < eventTimeSpace.getNumAccBursts(); i++) {
				burstNoList.add(i);
			}
		}
		
		// Unpacks the parameters by name, because the worker takes `subpatternMinPrsd` before
		// `subpatternSize`, unlike the `Parameters` constructor.
		runOnTag(eventTimeSpace, parameters.subpatternMinPrsd, parameters.subpatternSize, parameters.numIterations, parameters.periodMaxPrsd, 0, writerHeartRate, writerHeartRatePeaks, burstNoList, parameters.minBpm, parameters.maxBpm);
	}
	
	/**
	 * Visits bursts in list order, so a duplicate index is analysed and written again; the burst
	 * index, not the position in the list, is the key given to both writers.
	 */
	private void runOnTag(EventTimeSpace eventTimeSpace,
			double subpatternMinPrsd, int subpatternSize, int numIterations,
			double periodMaxPrsd, int startBurst,
			HeartRateCsvWriter writerHeartRate,
			HeartRatePeaksCsvWriter writerHeartRatePeaks,
			List<Integer> burstNoList, int minBpm, int maxBpm)
			throws IOException {
		
		int count = 0;
		for (int burstNo : burstNoList) {
			
			// `count` is zero-based, so the first burst prints "(0 / n)".
			System.out.println("burst: #" + burstNo + " (" + count + " / " + burstNoList.size() + ")");
			AccelerationBurst burst = eventTimeSpace.getAccelerationBurstByIndex(burstNo);

			BurstData burstData = eventTimeSpace.getBurstData(burst);

			// Uses the discovery overload that takes BPM bounds, limiting which periods can be
			// chosen.
			QuasiPeriodicAutoPatternDiscovery pd = new QuasiPeriodicAutoPatternDiscovery(
					get(burstData), subpatternMinPrsd, subpatternSize,
					numIterations, periodMaxPrsd,
					new HistogramStrategyFactory(periodMaxPrsd, numIterations), minBpm, maxBpm);

			Period period = pd.bestPeriod();

			writerHeartRatePeaks.add(burstNo, period);
			// The heart rate row also carries the burst start time as text, while the peaks row
			// only has the index and period.
			writerHeartRate.add(burstNo, DateTools.toText(burst.m_startTime), period);
			
			count++;
		}

		// Closing flushes and finishes both files; it happens once, after every burst was
		// processed.
		writerHeartRate.close();
		writerHeartRatePeaks.close();

	}

	/**
	 * For an input "/data/rec.ecg" the outputs become "/data/rec-heartrate.csv" and
	 * "/data/rec-heartrate-peaks.csv", both created or overwritten.
	 */
	public static void runOnTag(File file, int subpatternSize,
			int numIterations, double subpatternMinPrsd, double periodMaxPrsd)
			throws IOException, Exception {

		String base = FilenameUtils.removeExtension(file.getAbsolutePath());
		String heartRateName = base + "-heartrate.csv";
		String heartRatePeaksName = base + "-heartrate-peaks.csv";
		System.out.println(heartRateName);
		System.out.println(heartRatePeaksName);

		HeartRateCsvWriter writerHeartRate = new HeartRateCsvWriter(
				new CsvWriterGermanConfig(), new FileWriter(heartRateName));

		HeartRatePeaksCsvWriter writerHeartRatePeaks = new HeartRatePeaksCsvWriter(
				new CsvWriterUsConfig(), new FileWriter(heartRatePeaksName));

		EventTimeSpace eventTimeSpace = EventTimeSpaceUtil.openEventTimeSpaceForEcgFile(file);

		runOnTag(eventTimeSpace, subpatternMinPrsd, subpatternSize,
				numIterations, periodMaxPrsd, 0, writerHeartRate,
				writerHeartRatePeaks);
	}

	/**
	 * Walks the burst array from `startBurst` to its end and uses the discovery constructor
	 * without BPM bounds.
	 */
	private static void runOnTag(EventTimeSpace eventTimeSpace,
			double subpatternMinPrsd, int subpatternSize, int numIterations,
			double periodMaxPrsd, int startBurst,
			HeartRateCsvWriter writerHeartRate,
			HeartRatePeaksCsvWriter writerHeartRatePeaks) throws IOException {

		AccelerationBurst[] bursts = eventTimeSpace.getAccelerationBursts();

		for (int i = startBurst; i < bursts.length; i++) {

			System.out.println("burst: " + i + " of " + bursts.length);

			BurstData burstData = eventTimeSpace.getBurstData(bursts[i]);

			QuasiPeriodicAutoPatternDiscovery pd = new QuasiPeriodicAutoPatternDiscovery(
					get(burstData), subpatternMinPrsd, subpatternSize,
					numIterations, periodMaxPrsd,
					new HistogramStrategyFactory(periodMaxPrsd, numIterations));

			Period period = pd.bestPeriod();

			writerHeartRatePeaks.add(i, period);
			// The array index `i` is the burst number written to both files, matching the indices
			// the list-based path would use.
			writerHeartRate.add(i, DateTools.toText(bursts[i].m_startTime), period);

		}

		writerHeartRate.close();
		writerHeartRatePeaks.close();

	}

	/**
	 * Only the x axis is analysed; the sampling frequency per axis makes the sample spacing of the
	 * series.
	 */
	private static TimeSeries get(BurstData burstData) {

		// copy the x axis samples into a new array
		double[] samples = new double[burstData.xvalues.length];

		// The element-wise copy gives the `TimeSeries` its own array, so later changes to the
		// burst data do not reach it.
		for (int i = 0; i < burstData.xvalues.length; i++) {
			samples[i] = burstData.xvalues[i];
		}

		return new TimeSeries(burstData.samplingFreqPerAxis, samples);
	}

	
}
