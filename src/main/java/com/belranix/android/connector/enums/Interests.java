/*
 * Interest enum that pairs each constant with an id from 1 to 14 and a lowercase string key. Both
 * lookups return null on no match rather than a default constant.
 */
package com.belranix.android.connector.enums;

public enum Interests {
    MOVIES(1, "movies"), BOOKS(2, "books"), TV(3, "tv"), MUSIC(4, "music"), FAMILY(5, "family"), PETS(6, "pets"), DRINKING(7, "drinking"), RESTAURANTS(8, "restaurants"), SHOPPING(9,
            "shopping"), WATCHING_SPORTS(10, "watching_sports"), PLAYING_SPORTS(11, "playing_sports"), BARS(12, "bars"), DANCING(13, "dancing"), GAMES(14, "games");

    private int interest;
    private String key;

    Interests(int i, String key) {
        interest = i;
        this.key = key;
    }

    /**
     * Returns the numeric id, which is the value findById accepts.
     */
    public int getInterests() {
        return interest;
    }

    /**
     * Ids 1 to 14 map to constants in declaration order; 0, 15 or any other value leaves result
     * null.
     */
    public static Interests findById(int val) {
        Interests result = null;
        switch (val) {
        case 1:
            result = MOVIES;
            break;
        case 2:
            result = BOOKS;
            break;
        case 3:
            result = TV;
            break;
        case 4:
            result = MUSIC;
            break;
        case 5:
            result = FAMILY;
            break;
        case 6:
            result = PETS;
            break;
        case 7:
            result = DRINKING;
            break;
        case 8:
            result = RESTAURANTS;
            break;
        case 9:
            result = SHOPPING;
            break;
        case 10:
            result = WATCHING_SPORTS;
            break;
        case 11:
            result = PLAYING_SPORTS;
            break;
        case 12:
            result = BARS;
            break;
        case 13:
            result = DANCING;
            break;
        case 14:
            result = GAMES;
            break;
        }
        return result;
    }

    @Override
    public String toString() {
        return key;
    }

    /**
     * Exact, case-sensitive key match over all constants; a null or unknown string returns null
     * rather than a default.
     */
    public static Interests findByString(String status) {
        Interests[] values = Interests.values();

        for (Interests i : values) {
            if (i.key.equals(status)) {
                return i;
            }
        }
        return null;
    }
}
