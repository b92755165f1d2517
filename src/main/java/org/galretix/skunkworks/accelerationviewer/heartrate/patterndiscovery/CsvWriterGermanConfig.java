/*
 * Supplies a CSV writer configuration with a semicolon column separator, the platform line
 * separator and number formats built by DecimalFormatUtil.createGerman. Each value is created once
 * per instance, and every getter returns that same object.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.text.DecimalFormat;

import org.galretix.skunkworks.accelerationviewer.DecimalFormatUtil;

public class CsvWriterGermanConfig implements CsvWriterConfig {
    final String eol = System.getProperty("line.separator"); 
    final String columnSeperator = ";";
    /**
     * The pattern "0.#" keeps at least one integer digit and at most one fraction digit, so 72.0
     * prints as "72".
     */
    final  DecimalFormat f1 = DecimalFormatUtil.createGerman("0.#");
    final  DecimalFormat f4 = DecimalFormatUtil.createGerman("0.####");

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
