/*
 * Describes how the heart-rate CSV writers format rows: line ending, column separator and two
 * number formats.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

import java.text.DecimalFormat;

public interface CsvWriterConfig {
    
    String getEndOfLine();

    String getColumnSeperator();
    
    DecimalFormat getDecimalFormat1();
    DecimalFormat getDecimalFormat4();

}
