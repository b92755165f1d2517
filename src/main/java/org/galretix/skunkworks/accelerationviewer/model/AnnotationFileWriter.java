/*
 * Overwrites the file in UTF-8 with a header line followed by one line per burst annotation. Each
 * line holds the burst indexes, the layer and category names quoted by quote, and the two start
 * times as DateTools text.
 */
package org.galretix.skunkworks.accelerationviewer.model;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import org.galretix.skunkworks.accelerationviewer.DateTools;

/**
 * Writes burst annotations in format 2, the one AnnotationFileReader reads.
 */
public class AnnotationFileWriter {
    public void save(List<BurstAnnotation> annotations, File file) throws Exception {
        try (PrintWriter pw = new PrintWriter(file, "UTF-8")) {
            // A plain \n ends each line, whatever the platform.
            pw.print("start-burst-index,end-burst-index,layer,category,start-burst-timestamp,end-burst-timestamp\n");
            for (BurstAnnotation a : annotations) {
                pw.print(a.getStartBurstIndex() + "," + a.getEndBurstIndex() + "," + quote(a.getLayerName()) + ","
                        + quote(a.getCategoryName()) + "," + DateTools.toText(a.startBurstStartTime) + ","
                        + DateTools.toText(a.endBurstStartTime) + "\n");
            }
        }
    }

    /**
     * Names holding a comma or quote are quoted, with quotes doubled.
     */
    private static String quote(String s) {
        // Example: the name a"b becomes "a""b" with its quotes; a plain name is written as it is.
        if (s.contains(",") || s.contains("\"")) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }
}
