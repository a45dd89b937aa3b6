/*
 * Looking-for enum that pairs constants with ids 0 to 7 and string keys. Both lookups fall back to
 * ASK_ME instead of returning null.
 */
package com.belranix.android.connector.enums;

public enum LookingFor {
    ASK_ME(0, "ask_me"), FRIENDS(1, "friends"), FLIRTING(2, "flirting"), FUN(3, "fun"), DATING(4, "dating"), CHAT(5, "chat"), PARTY(6, "party"), RELATIONSHIP(7, "relationship");

    private int id;
    private String key;

    private LookingFor(int val, String key) {
        id = val;
        this.key = key;
    }

    /**
     * Returns the numeric id that findById reverses.
     */
    public int getLookingFor() {
        return id;
    }

    /**
     * Only ids 1 to 7 have cases; 0 reaches ASK_ME through the default branch, as does any unknown
     * id such as 8 or -1.
     */
    public static LookingFor findById(int val) {
        LookingFor result = null;
        switch (val) {
        case 1:
            result = FRIENDS;
            break;
        case 2:
            result = FLIRTING;
            break;
        case 3:
            result = FUN;
            break;
        case 4:
            result = DATING;
            break;
        case 5:
            result = CHAT;
            break;
        case 6:
            result = PARTY;
            break;
        case 7:
            result = RELATIONSHIP;
            break;
        default:
            result = ASK_ME;
        }
        return result;
    }

    /**
     * Unknown or null strings also yield ASK_ME, matching the fallback of the id lookup.
     */
    public static LookingFor findByString(String status) {
        LookingFor[] values = LookingFor.values();

        for (LookingFor lookingFor : values) {
            if (lookingFor.key.equals(status)) {
                return lookingFor;
            }
        }
        return ASK_ME;
    }

    @Override
    public String toString() {
        return key;
    }

}
