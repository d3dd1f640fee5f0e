/*
 * Stand-in for the host program's bridge to its landmark database,
 * which these machines lack. The stores are kept in plain files under the
 * folder named by the system property landmark.stores (default:
 * landmark-stores in the working directory): the default store in
 * default/, each named store in stores/<name>/. A store's folder holds
 * "categories", one category name a line, and one file per record, named
 * by its record id, holding the bytes of Landmark.serialize().
 */
package com.sun.kvem.location;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

public class LocationBridge {

    private static File root() {
        return new File(System.getProperty("landmark.stores",
                                           "landmark-stores"));
    }

    /** The folder of a store; a null name is the default store. */
    private static File folder(String store) {
        return store == null ? new File(root(), "default")
            : new File(new File(root(), "stores"), store);
    }

    /** The store's database, or null where there is no such store. */
    public static LandmarkDB getLandmarks(String store) {
        File folder = folder(store);
        if (store == null) {
            folder.mkdirs();
        }
        return folder.isDirectory() ? new LandmarkDB(folder) : null;
    }

    /** The names of the named stores, sorted. */
    public static String[] getStoreNames() {
        String[] names = new File(root(), "stores")
            .list((dir, name) -> new File(dir, name).isDirectory());
        names = names != null ? names : new String[0];
        Arrays.sort(names);
        return names;
    }

    /** Stores a new record and returns its record id. */
    public static int addLandmarkToStore(byte[] data, String store) {
        int id = LandmarkDB.nextRecordId(folder(store));
        updateLandmarkInStore(store, id, data);
        return id;
    }

    public static void updateLandmarkInStore(String store, int recordId,
                                             byte[] data) {
        try {
            Files.write(new File(folder(store), "" + recordId).toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void deleteLandmarkFromStore(int recordId, String store) {
        new File(folder(store), "" + recordId).delete();
    }

    public static void addStoreName(String store) {
        folder(store).mkdirs();
    }

    public static void removeStoreName(String store) {
        delete(folder(store));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
