/*
 * Immutable start and end midnight dates for a download. Either end may be null; DateRangePanel
 * returns both null for Download All.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import org.joda.time.DateMidnight;

public class DateRange {

	private final DateMidnight start;
	private final DateMidnight end;

	public DateRange(DateMidnight start, DateMidnight end) {
		this.start = start;
		this.end = end;
	}

	public DateMidnight getStart() {
		return start;
	}

	public DateMidnight getEnd() {
		return end;
	}

}
