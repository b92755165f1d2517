/*
 * Loads per-index heart-rate results from comma-separated text, one line per entry. Each line
 * holds an index, beats per minute, prsd, a beat count and a space-separated list of beat sample
 * positions. Lines must be numbered 0, 1, 2 in file order; each is parsed, checked and appended to
 * a list that get reads by index.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class HeartRateDB {

	/**
	 * Result for one index; "peak" in the getters and "beat" in the fields refer to the same
	 * stored positions.
	 */
	public static class HeartRateEntry {
		private double bpm;
		private double prsd;
		private int numBeats;
		private int[] beatSamplePositions;
		private int index;
		public HeartRateEntry(int index,double bpm, double prsd, int numBeats, int[] beatSamplePositions) {
			this.index = index;
			this.bpm = bpm;
			this.prsd = prsd;
			this.numBeats = numBeats;
			this.beatSamplePositions = beatSamplePositions;
		}
		public double getBpm() {
			return bpm;
		}
		public double getPrsd() {
			return prsd;
		}
		public int getNumPeaks() {
			return numBeats;
		}
		public int getPeakSamplePos(int peakIndex) {
			return beatSamplePositions[peakIndex];
		}
		public int getIndex() {
			return index;
		}
	}

	private final List<HeartRateEntry> entries = new ArrayList<HeartRateDB.HeartRateEntry>();

	public HeartRateDB(File db) {
		// The file reader is closed here, and an IOException is rethrown unchecked.
		try (FileReader reader = new FileReader(db)) {
			load(reader);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The caller keeps ownership of the reader; it is read to the end but not closed here.
	 */
	public HeartRateDB(Reader db) {
		load(db);
	}

	private void load(Reader db) {
		try {
			BufferedReader reader = new BufferedReader(db);
			int lineCount = 0;
			for(;;) {
				String line = reader.readLine();
				if (null==line) {
					break;
				}
				// A line with fewer than four fields throws ArrayIndexOutOfBoundsException, and a
				// malformed number throws NumberFormatException.
				String[] parts = line.split(",");
				String strIndex = parts[0].trim();
				String strBpm = parts[1].trim();
				String strPrsd = parts[2].trim();
				String strNumBeats = parts[3].trim();
				String strBeatSamplePositions;
				String[] strSamplePositionsParts;
				// split drops trailing empty fields, so a line such as "2, 0.0, 0.0, 0," yields
				// four parts and is treated as having no positions.
				if (parts.length==5) { // could be empty
					strBeatSamplePositions = parts[4].trim();
				}
				else {
					strBeatSamplePositions = "";
				}
				if (strBeatSamplePositions.length()==0) {
					strSamplePositionsParts = new String[] {};
				}
				else {
					strSamplePositionsParts = strBeatSamplePositions.split(" ");
				}
				int index = Integer.parseInt(strIndex);
				double bpm = Double.parseDouble(strBpm);
				double prsd = Double.parseDouble(strPrsd);
				int numBeats = Integer.parseInt(strNumBeats);
				// The count must match the positions: "0, 72.5, 0.04, 2, 120 340" passes with
				// positions 120 and 340. Positions separated by more than one space produce an
				// empty part that fails parsing.
				if (numBeats!=strSamplePositionsParts.length) {
					throw new RuntimeException("expected " + numBeats + " beats, found " + strSamplePositionsParts.length);
				}
				int[] beatSamplePositions = new int[strSamplePositionsParts.length];
				for (int i=0; i<strSamplePositionsParts.length; i++) {
					beatSamplePositions[i] = Integer.parseInt(strSamplePositionsParts[i].trim());
				}
				add(new HeartRateEntry(index, bpm, prsd, numBeats, beatSamplePositions));
				lineCount++;
		}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void add(HeartRateEntry heartRateEntry) {
		// Entries must arrive in index order with no gaps or repeats, so a file starting at 1
		// fails on its first line.
		if (heartRateEntry.index!=entries.size()) {
			throw new IllegalStateException("index of entry is " + heartRateEntry.index + " instead of expected " + entries.size());
		}
		entries.add(heartRateEntry);
	}

	public HeartRateEntry get(int index) {
		// Indices past the end yield a placeholder with zero values and zero peaks whose position
		// array is null, so only reads guarded by getNumPeaks are possible; negative indices throw
		// from the list.
		if (index<entries.size()) {
			return entries.get(index);
		}
		return new HeartRateEntry(index, 0.0, 0.0, 0, null);
	}

}
