/*
 * Body type enum that pairs each constant with a numeric id and a lowercase string key, with a
 * lookup from either form. toString returns the key rather than the constant name.
 */
package com.belranix.android.connector.enums;

public enum BodyType {
    SLIM(1, "slim"), PETITE(2, "petite"), SLENDER(3, "slender"), NORMAL(4, "normal"), MORE_TO_LOVE(5, "more_to_love"), CURVY(6, "curvy"), SWIMMERS_BUILD(7, "swimmers_build"), MUSCULAR(8,
            "muscular"), SKINNY(9, "skinny"), TALL(10, "tall"), ATHLETIC(11, "athletic"), LARGE_AND_SOLID(12, "large_and_solid");

    private int id;
    private String key;

    BodyType(int i, String key) {
        id = i;
        this.key = key;
    }

    public int getBodyType() {
        return id;
    }

    /**
     * Ids 1 to 12 map to their constants; any other id, such as 0 or 13, falls through the switch
     * and returns null.
     */
    public static BodyType findById(int val) {
        BodyType result = null;
        switch (val) {
        case 1:
            result = SLIM;
            break;
        case 2:
            result = PETITE;
            break;
        case 3:
            result = SLENDER;
            break;
        case 4:
            result = NORMAL;
            break;
        case 5:
            result = MORE_TO_LOVE;
            break;
        case 6:
            result = CURVY;
            break;
        case 7:
            result = SWIMMERS_BUILD;
            break;
        case 8:
            result = MUSCULAR;
            break;
        case 9:
            result = SKINNY;
            break;
        case 10:
            result = TALL;
            break;
        case 11:
            result = ATHLETIC;
            break;
        case 12:
            result = LARGE_AND_SOLID;
            break;
        }
        return result;
    }

    /**
     * Linear scan that compares keys exactly and case-sensitively, so "curvy" gives CURVY; no
     * match or a null argument returns null.
     */
    public static BodyType findByString(String status) {
        BodyType[] values = BodyType.values();

        for (BodyType b : values) {
            if (b.key.equals(status)) {
                return b;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return key;
    }
}
