/*
 * Supplies a CSV writer configuration with a comma column separator, the platform line separator
 * and number formats built by DecimalFormatUtil.createUS. Each getter returns the same object on
 * every call.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.text.DecimalFormat;

import org.galretix.skunkworks.accelerationviewer.DecimalFormatUtil;

public class CsvWriterUsConfig implements CsvWriterConfig {
    final String eol = System.getProperty("line.separator"); 
    /**
     * Fields are printed without quoting, so a value that itself contains a comma would add a
     * column.
     */
    final String columnSeperator = ",";
    final  DecimalFormat f1 = DecimalFormatUtil.createUS("0.#");
    final  DecimalFormat f4 = DecimalFormatUtil.createUS("0.####");

    @Override
    public String getEndOfLine() {
        return eol;
    }

    @Override
    public String getColumnSeperator() {
        return columnSeperator;
    }

    @Override
    public DecimalFormat getDecimalFormat1() {
        return f1;
    }

    @Override
    public DecimalFormat getDecimalFormat4() {
        return f4;
    }

}
