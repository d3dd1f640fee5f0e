package com.oracle.lmeditor.util;

import com.sun.kvem.util.ToolkitResources;

/**
 * A landmark store as the store lists show it: its name, null for the
 * default store, and its categories.
 */
public class LandmarkStore {

    private static final String S_DEFAULT_STORE =
        ToolkitResources.getString("LOCATION_EXT.LMS_DEFAULT_STORE");

    private String name;
    private String[] categories;

    public LandmarkStore(String name, String[] categories) {
        this.name = name;
        this.categories = categories;
    }

    public String getName() {
        return name;
    }

    public String[] getCategories() {
        return categories;
    }

    public void rename(String newName) {
        name = newName;
    }

    public boolean isDefault() {
        return name == null;
    }

    public String toString() {
        return isDefault() ? S_DEFAULT_STORE : name;
    }
}
