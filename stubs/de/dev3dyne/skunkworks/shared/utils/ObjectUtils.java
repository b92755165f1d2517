/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectUtils {
    /**
     * Writes the object with Java serialization.
     */
    public static void saveObject(Object obj, File file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeObject((Serializable) obj);
        }
    }

    /**
     * Reads an object written by saveObject, or null when the file is missing or cannot be read.
     */
    public static Object loadObject(File file) {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return in.readObject();
        } catch (Exception ex) {
            return null;
        }
    }
}
