/*
 * Ethnicity enum that pairs each constant with an id from 0 to 9 and a string key. The id lookup
 * can return null, but the string lookup never does.
 */
package com.belranix.android.connector.enums;

public enum Ethnicity {
    DONT_CARE(0, "dont_care"), LATIN(1, "latin"), AFRICAN(2, "african"), NATIVE(3, "native"), ASIAN(4, "asian"), EAST_INDIAN(5, "east_indian"), PACIFIC(6, "pacific"), WHITE(7,
            "white"), MIDDLE_EASTERN(8, "middle_eastern"), MIXED(9, "mixed");

    private int id;
    private String key;

    private Ethnicity(int val, String key) {
        id = val;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for any id outside 0 to 9, for example 10 or -1.
     */
    public static Ethnicity findById(int id) {
        Ethnicity result = null;
        switch (id) {
        case 0:
            result = DONT_CARE;
            break;
        case 1:
            result = LATIN;
            break;
        case 2:
            result = AFRICAN;
            break;
        case 3:
            result = NATIVE;
            break;
        case 4:
            result = ASIAN;
            break;
        case 5:
            result = EAST_INDIAN;
            break;
        case 6:
            result = PACIFIC;
            break;
        case 7:
            result = WHITE;
            break;
        case 8:
            result = MIDDLE_EASTERN;
            break;
        case 9:
            result = MIXED;
            break;
        }
        return result;
    }

    /**
     * Compares keys exactly, so an unknown or null string yields DONT_CARE; "Asian", for example,
     * maps to DONT_CARE rather than ASIAN.
     */
    public static Ethnicity findByString(String status) {
        for (Ethnicity E : values()) {
            if (E.getTitle().equals(status)) {
                return E;
            }
        }
        return DONT_CARE;
    }

    /**
     * Returns the same key as toString, and findByString matches against it.
     */
    public String getTitle() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
