package org.galretix.skunkworks.accelerationviewer.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.galretix.skunkworks.accelerationviewer.burstcache.CharBufferCsvParser;

/**
 * Reads burst annotations from a comma separated file whose first line is a header. Format 2 has
 * start-burst-index, end-burst-index, layer, category, start-burst-timestamp and
 * end-burst-timestamp; format 1 only the first four, and its timestamps are read as -1.
 */
public class AnnotationFileReader {
    public void parse(File file, List<BurstAnnotation> annotations) throws Exception {
        try (Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            CharBufferCsvParser parser = new CharBufferCsvParser(r, ',');
            // header
            parser.readLine();
            List<String> line;
            while ((line = parser.readLine()) != null) {
                long startTime = line.size() > 4 ? DateTools.toMillis(line.get(4)) : -1;
                long endTime = line.size() > 5 ? DateTools.toMillis(line.get(5)) : -1;
                annotations.add(new BurstAnnotation(Integer.parseInt(line.get(0)), Integer.parseInt(line.get(1)),
                        line.get(2), line.get(3), startTime, endTime));
            }
        }
    }
}
