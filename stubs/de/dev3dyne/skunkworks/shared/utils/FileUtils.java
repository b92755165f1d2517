/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.utils;

public class FileUtils {
    /**
     * Replaces every character that is not allowed in a file name on common systems by '_'.
     */
    public static String cleanupFilename(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
