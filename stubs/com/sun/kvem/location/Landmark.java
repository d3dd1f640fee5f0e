/*
 * Stand-in for the host program's Landmark, which these machines lack.
 * serialize() writes java.util.Properties text, so that a landmark can
 * also be written by hand: name, description, latitude, longitude,
 * altitude, horizontalAccuracy, verticalAccuracy, category.0, category.1,
 * ... and address.N for the address field N.
 */
package com.sun.kvem.location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Landmark {

    private String name;
    private String description;
    private QualifiedCoordinates coordinates;
    private AddressInfo addressInfo;
    private String[] categories = new String[0];
    private int recordId = -1;

    public Landmark(String name, String description,
                    QualifiedCoordinates coordinates, AddressInfo addressInfo) {
        this.name = name;
        this.description = description;
        this.coordinates = coordinates;
        this.addressInfo = addressInfo;
    }

    public Landmark(Landmark other) {
        this(other.name, other.description, other.coordinates,
             other.addressInfo);
        categories = other.categories;
        recordId = other.recordId;
    }

    /** Reads back what serialize() wrote. */
    public Landmark(byte[] data) {
        Properties p = new Properties();
        try {
            p.load(new ByteArrayInputStream(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        name = p.getProperty("name");
        description = p.getProperty("description");
        if (p.getProperty("latitude") != null) {
            coordinates = new QualifiedCoordinates(number(p, "latitude"),
                number(p, "longitude"), (float)number(p, "altitude"),
                (float)number(p, "horizontalAccuracy"),
                (float)number(p, "verticalAccuracy"));
        }
        for (int field = 1; field <= AddressInfo.LAST_FIELD; field++) {
            String value = p.getProperty("address." + field);
            if (value != null) {
                if (addressInfo == null) {
                    addressInfo = new AddressInfo();
                }
                addressInfo.setField(field, value);
            }
        }
        List<String> list = new ArrayList<String>();
        while (p.getProperty("category." + list.size()) != null) {
            list.add(p.getProperty("category." + list.size()));
        }
        categories = list.toArray(new String[0]);
    }

    private static double number(Properties p, String key) {
        return Double.parseDouble(p.getProperty(key, "NaN").trim());
    }

    public byte[] serialize() {
        Properties p = new Properties();
        put(p, "name", name);
        put(p, "description", description);
        if (coordinates != null) {
            p.setProperty("latitude", "" + coordinates.getLatitude());
            p.setProperty("longitude", "" + coordinates.getLongitude());
            p.setProperty("altitude", "" + coordinates.getAltitude());
            p.setProperty("horizontalAccuracy",
                          "" + coordinates.getHorizontalAccuracy());
            p.setProperty("verticalAccuracy",
                          "" + coordinates.getVerticalAccuracy());
        }
        for (int field = 1; addressInfo != null
                 && field <= AddressInfo.LAST_FIELD; field++) {
            put(p, "address." + field, addressInfo.getField(field));
        }
        for (int i = 0; categories != null && i < categories.length; i++) {
            p.setProperty("category." + i, categories[i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            p.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void put(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public void setQualifiedCoordinates(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
