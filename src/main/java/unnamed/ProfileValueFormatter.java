package unnamed;

import android.content.Context;

import com.belranix.android.connector.enums.BodyType;
import com.belranix.android.connector.enums.Interests;
import com.belranix.android.connector.enums.LookingFor;
import com.belranix.android.connector.enums.RelationshipStatus;
import com.branovan.android.R;

/**
 * The profile's field values as text, with the labels of the edit-profile lists. A value that is
 * not set gives null when allowNullValues is on (another user's profile hides the field), and ""
 * otherwise (the own profile shows an empty field to tap and fill).
 */
public class ProfileValueFormatter {

    public static String formatInterestedIn(int interestedIn, boolean allowNullValues) {
        return SexAgeUtils.getSexLabel(context(), interestedIn);
    }

    /**
     * Height is stored in hundredths of a centimetre, -1 when not set. Shown as 5' 8" with miles,
     * as 173cm otherwise.
     */
    public static String formatHeight(int height, boolean allowNullValues) {
        if (height <= 0) {
            return unset(allowNullValues);
        }
        if (SettingsStore.getInstance().isUsingMiles(context())) {
            int inches = Math.round(height / 254f);
            return inches / 12 + "' " + inches % 12 + "\"";
        }
        return Math.round(height / 100f) + "cm";
    }

    public static String formatRelationshipStatus(RelationshipStatus status, boolean allowNullValues) {
        if (status == null || status == RelationshipStatus.DO_NOT_SHOW) {
            return unset(allowNullValues);
        }
        return label(R.array.relationshipStatus, status.getRelationshipStatus(), allowNullValues);
    }

    /**
     * 0 (don't care) counts as not set.
     */
    public static String formatEthnicity(int ethnicity, boolean allowNullValues) {
        if (ethnicity <= 0) {
            return unset(allowNullValues);
        }
        return label(R.array.ethnicityInEdit, ethnicity, allowNullValues);
    }

    public static String formatBodyType(BodyType[] bodyTypes, boolean allowNullValues) {
        int[] ids = new int[bodyTypes == null ? 0 : bodyTypes.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = bodyTypes[i] == null ? 0 : bodyTypes[i].getBodyType();
        }
        return labels(R.array.bodyType, ids, false, allowNullValues);
    }

    public static String formatLookingFor(LookingFor[] lookingFor, boolean allowNullValues) {
        int[] ids = new int[lookingFor == null ? 0 : lookingFor.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = lookingFor[i] == null ? 0 : lookingFor[i].getLookingFor();
        }
        return labels(R.array.lookingFor, ids, false, allowNullValues);
    }

    /**
     * Interests are shown as hash tags.
     */
    public static String formatInterests(Interests[] interests, boolean allowNullValues) {
        int[] ids = new int[interests == null ? 0 : interests.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = interests[i] == null ? 0 : interests[i].getInterests();
        }
        return labels(R.array.interests, ids, true, allowNullValues);
    }

    /**
     * The lists of several values are stored with ids from 1, at list position id - 1, as the
     * edit screen saves them.
     */
    private static String labels(int arrayRes, int[] ids, boolean hashTags, boolean allowNullValues) {
        String[] names = context().getResources().getStringArray(arrayRes);
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            if (id >= 1 && id <= names.length) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(hashTags ? StringUtils.formatHashTag(names[id - 1]) : names[id - 1]);
            }
        }
        return sb.length() > 0 ? sb.toString() : unset(allowNullValues);
    }

    /**
     * Single-choice lists hold the value at position id, as the edit screen's spinners do.
     */
    private static String label(int arrayRes, int id, boolean allowNullValues) {
        String[] names = context().getResources().getStringArray(arrayRes);
        return id < names.length ? names[id] : unset(allowNullValues);
    }

    private static String unset(boolean allowNullValues) {
        return allowNullValues ? null : "";
    }

    private static Context context() {
        return AppContext.getContext();
    }
}
