package org.galretix.skunkworks.accelerationviewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileTools {
	
	/**
	 * Failure is reported by a false return, not an exception.
	 */
	public static boolean rename(File fromFile, File toFile) {
		return fromFile.renameTo(toFile);
	}
	
	/**
	 * Counts lines in a text file. Returns 0 for empty files. 
	 * Returns -1 if the file given is null, does not exist, 
	 * or is otherwise unreadable.
	 * Max lines is an optimalization to allow you to only 
	 * check if a file is empty or contains less than a certain
	 * number of lines and do so quickly.
	 */
	public static int countLines(File f, int maxLines) {
		if (f == null) {
			return -1;
		}
		if (!f.exists()) {
			return -1;
		}
		try (BufferedReader r = new BufferedReader(new FileReader(f))) {
			int count = 0;
			// Reading stops at maxLines, so a result equal to maxLines means at least that many
			// lines; a maxLines of zero or less yields 0.
			while (count < maxLines) {
				String l = r.readLine();
				if (l == null) {
					return count;
				} else {
					count++;
				}
			}
			return count;
		} catch (Exception e) {
			return -1;
		}
	}
	
	static void move(File fromFile, File toFile) {
		if (toFile.exists()) {
			throw new RuntimeException("target file exists!");
		}
		if (!fromFile.renameTo(toFile)) {
			throw new RuntimeException("can't move file!");
		}
	}

}
