/*
 * Measures how well automatically detected heart rates match a reference file by comparing both
 * burst by burst. The constructor runs `compare` at once, which walks every reference entry, looks
 * up the automatic entry with the same index and sorts the pair into counters. A BPM of 0 means no
 * heartbeat, and pairs where both values are nonzero are binned by percent error. The static
 * `print` methods turn the counters into percentages of `count`; with a `count` of zero that
 * double division yields NaN or Infinity.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.qa;

import java.io.File;
import java.io.PrintStream;

import org.galretix.skunkworks.accelerationviewer.heartrate.HeartRateDBXX;

public class QualityReport {

	/**
	 * counts entries where no heartbeat was detected
	 */
	public int countNo = 0;
	
	/**
	 * 
	 * counts percent errors <= 3%
	 */
	public int countError3 = 0;

	/**
	 * 
	 * counts percent errors <= 10%
	 */
	public int countError10 = 0;
	
	/**
	 * 
	 * counts percent errors <= 30%
	 */
	public int countError30 = 0;
	

	/**
	 * number of compared datasets (= number of total datasets tagged by reference)
	 */
	public int count = 0;
	
	/**
	 * coverage of reference data
	 */
	private double coveredByQa;
	
	/**
	 * Split of the zero-BPM cases: both values zero (good), only the automatic one zero (neutral),
	 * only the reference one zero (bad); only the first two also raise `countNo`.
	 */
	private int countNoGood = 0;
	private int countNoNeutral = 0;
	private int countNoBad = 0;
	
	/**
	 * The counters are complete once construction returns; nothing updates them afterwards.
	 */
	public QualityReport(File fileQuality, File fileAutomatic) {
		
		compare(fileQuality, fileAutomatic);
		
		
	}
	
	/**
	 * Prints both reports in the same format, each relative to its own `count`, without the
	 * good/neutral/bad split or the coverage.
	 */
	public static void print (QualityReport qr1, QualityReport qr2) {
		
		System.out.println("count: "						+ qr1.count);
		System.out.println("count no: "				+ qr1.countNo						+ ", " + (100.0 * qr1.countNo / qr1.count) + "%");
		System.out.println("count error3: "				+ qr1.countError3					+ ", " + (100.0 * qr1.countError3 / qr1.count) + "%");
		System.out.println("count error10: "			+ qr1.countError10					+ ", " + (100.0 * qr1.countError10 / qr1.count) + "%");
		System.out.println("count error30: "			+ qr1.countError30					+ ", " + (100.0 * qr1.countError30 / qr1.count) + "%");

		System.out.println("count: "						+ qr2.count);
		System.out.println("count no: "				+ qr2.countNo						+ ", " + (100.0 * qr2.countNo / qr2.count) + "%");
		System.out.println("count error3: "				+ qr2.countError3					+ ", " + (100.0 * qr2.countError3 / qr2.count) + "%");
		System.out.println("count error10: "			+ qr2.countError10					+ ", " + (100.0 * qr2.countError10 / qr2.count) + "%");
		System.out.println("count error30: "			+ qr2.countError30					+ ", " + (100.0 * qr2.countError30 / qr2.count) + "%");
		
	}
	
	/**
	 * For example, with `count` 50, `countError3` 20 and `countNoGood` 5, the "error3 + no good"
	 * line shows 100.0 * 25 / 50 = 50.00%.
	 */
	public static void print (QualityReport qr1) {
		
		System.out.println("covered by qa: " + String.format("%.2f", qr1.coveredByQa) + "%");
		
		System.out.println("count: "						+ qr1.count);
		System.out.println("count no: "				+ qr1.countNo						+ ", " + (100.0 * qr1.countNo / qr1.count) + "%");
		System.out.println("count no good: "			+ qr1.countNoGood					+ ", " + (100.0 * qr1.countNoGood / qr1.count) + "%");
		System.out.println("count no neutral: "			+ qr1.countNoNeutral				+ ", " + (100.0 * qr1.countNoNeutral / qr1.count) + "%");
		System.out.println("count no bad: "			+ qr1.countNoBad					+ ", " + (100.0 * qr1.countNoBad / qr1.count) + "%");
		System.out.println("count error3: "				+ qr1.countError3					+ ", " + (100.0 * qr1.countError3 / qr1.count) + "%");
		System.out.println("count error10: "			+ qr1.countError10					+ ", " + (100.0 * qr1.countError10 / qr1.count) + "%");
		System.out.println("count error30: "			+ qr1.countError30					+ ", " + (100.0 * qr1.countError30 / qr1.count) + "%");
		System.out.println("count error3 + no good: "	+ String.format("%.2f", 100.0 * (qr1.countError3 + qr1.countNoGood) / qr1.count) + "%");
		System.out.println("count error10 + no good: "	+ String.format("%.2f",  100.0 * (qr1.countError10 + qr1.countNoGood) / qr1.count) + "%");
		
	}
	
	/**
	 * The bins are cumulative, so the 10% line includes the 3% entries; `compare` counts values
	 * equal to a threshold as well.
	 */
	public static void print (QualityReport report, PrintStream pw) {
		
		pw.append("divergence between refernce and detected bursts:\n");
		pw.append("no bpm detected      : " + String.format("%.2f", 100.0 * report.countNo / report.count)     + "% (e.g. bad data, detection failed)\n");
		pw.append("bpm divergence < 3%  : " + String.format("%.2f", 100.0 * report.countError3 / report.count)  + "% \n");
		pw.append("bpm divergence < 10% : " + String.format("%.2f", 100.0 * report.countError10 / report.count) + "% \n");
		pw.append("bpm divergence < 30% : " + String.format("%.2f", 100.0 * report.countError30 / report.count) + "% \n");
	}

	/**
	 * The reference file drives the loop, so automatic entries whose index does not appear in it
	 * are never compared.
	 */
	private void compare(File fileQuality, File fileAutomatic) {
		
		HeartRateDBXX automatic = new HeartRateDBXX(fileAutomatic);
		HeartRateDBXX quality = new HeartRateDBXX(fileQuality);
		

		// Share of automatic bursts that have a reference entry; for example, 40 reference bursts
		// against 200 automatic ones gives 20.0.
		coveredByQa = quality.getBurstNoList().size() * 100.0 / automatic.getBurstNoList().size();
		
		for (HeartRateDBXX.HeartRateEntry hrQuality : quality.getHeartRates()) {

			HeartRateDBXX.HeartRateEntry hrAutomatic = automatic.get(hrQuality.getIndex());
			
			double bpma = hrAutomatic.getBpm();
			double bpmq = hrQuality.getBpm();
			
			if (bpma == 0.0 && bpmq == 0.0) {
				
				System.out.println(hrQuality.getIndex() + ", hra=" + bpma + " => no bpm detected! good");
				countNo++;
				countNoGood++;
				
			} else if  (bpma == 0.0 && bpmq > 0.0) {
				
				System.out.println(hrQuality.getIndex() + ", hra=" + bpma + " => no bpm detected! neutral, should be: " + bpmq);
				countNo++;
				countNoNeutral++;
				
			} else if (bpmq == 0.0 && bpma > 0.0) {
				
				System.out.println(hrQuality.getIndex() + ", hra=" + bpma + " => bpm detected! bad, should be 0.");
				countNoBad++;
				
			} else {
				
				// The error is relative to the automatic value: reference 66 and automatic 60 give
				// 10.0, which counts for the 10% and 30% bins but not the 3% bin.
				double pbmerror = 100.0 * Math.abs(bpmq - bpma) / bpma;
				System.out.println(hrQuality.getIndex() + ", hrq=" + bpmq + ", hra=" + bpma + ", error=" + pbmerror);
				
				// Separate ifs rather than else-if make the bins cumulative, so one entry can
				// raise all three.
				if (pbmerror <= 3.0) countError3++;
				if (pbmerror <= 10.0) countError10++;
				if (pbmerror <= 30.0) countError30++;
			}

			// Every reference entry raises `count` once, whatever branch it took, so it is the
			// denominator of all printed percentages.
			count++;
			
		}

	}
		
}
