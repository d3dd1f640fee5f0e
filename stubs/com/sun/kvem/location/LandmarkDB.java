/*
 * Stand-in for the host program's landmark database, which these
 * machines lack: one store, read from its folder on every call (see
 * LocationBridge for the folder's layout).
 */
package com.sun.kvem.location;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class LandmarkDB {

    private final File folder;

    LandmarkDB(File folder) {
        this.folder = folder;
    }

    /**
     * The record slots in record id order: each record's bytes, or null
     * where there is no record of that id.
     */
    public Enumeration getLandmarks() {
        Vector<byte[]> slots = new Vector<byte[]>();
        slots.setSize(nextRecordId(folder));
        for (int id = 0; id < slots.size(); id++) {
            File record = new File(folder, "" + id);
            if (record.isFile()) {
                slots.set(id, read(record));
            }
        }
        return slots.elements();
    }

    /** The store's category names, one a line in its categories file. */
    public Collection getCategories() {
        List<String> categories = new ArrayList<String>();
        File file = new File(folder, "categories");
        if (file.isFile()) {
            for (String line : new String(read(file)).split("\\R")) {
                if (line.trim().length() > 0) {
                    categories.add(line.trim());
                }
            }
        }
        return categories;
    }

    /** One more than the highest record id in the folder, 0 if none. */
    static int nextRecordId(File folder) {
        int next = 0;
        String[] names = folder.list();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].matches("\\d{1,9}")) {
                next = Math.max(next, Integer.parseInt(names[i]) + 1);
            }
        }
        return next;
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
