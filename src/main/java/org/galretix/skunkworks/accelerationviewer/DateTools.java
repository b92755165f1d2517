/*
 * Converts between epoch milliseconds and text in the pattern yyyy-MM-dd HH:mm:ss.SSS, always in
 * UTC, through one shared Joda formatter.
 */
package org.galretix.skunkworks.accelerationviewer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTools {
	
	public static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
	
	public static String toText(long msec)
	{
		return dateFormatter.print(msec);
	}
	
	public static String toText(DateTime dateTime)
	{
		return dateFormatter.print(dateTime);
	}
	
	public static long toMillis(String text)
	{
		// Reads the text as UTC and throws IllegalArgumentException when it does not match the
		// pattern.
		return dateFormatter.parseMillis(text);
	}
}
