/*
 * Builds DecimalFormat instances with fixed locale symbols, so the separators do not depend on the
 * default locale: US uses a point and German a comma.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalFormatUtil {

	public static DecimalFormat createUS(String pattern)
	{
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
	}
	
	public static DecimalFormat createGerman(String pattern)
	{
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.GERMAN));
	}
}
