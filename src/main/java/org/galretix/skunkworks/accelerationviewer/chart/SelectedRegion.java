/*
 * Holds a start time and an end time as a plain mutable pair; no order between them is enforced.
 */
package org.galretix.skunkworks.accelerationviewer.chart;

public class SelectedRegion {
	public long m_startTime;
	public long m_endTime;
	public SelectedRegion(long start, long end) {
		m_startTime = start;
		m_endTime = end;
	}
}
