/*
 * Stand-in for the host program's AddressInfo, which these machines
 * lack: the address fields of a landmark by field id (1 to 17); an unset
 * field is null.
 */
package com.sun.kvem.location;

public class AddressInfo {

    /** The highest field id. */
    static final int LAST_FIELD = 17;

    private final String[] fields = new String[LAST_FIELD + 1];

    public String getField(int field) {
        return fields[field];
    }

    public void setField(int field, String value) {
        fields[field] = value;
    }
}
