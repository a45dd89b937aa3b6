/*
 * Converts between the encodings of sex used in the app: display labels, "wichro.user_sex_*"
 * preference keys, and int codes in which 1 is female/women, 2 is male/men, and 0 is both or
 * unknown depending on the method. sexIdToValue is the exception: it reads 1 as male and 0 as
 * female. The class also derives default and suggested search age ranges from a user's age.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.StringRes;

import java.util.HashMap;
import java.util.Map;

public class SexAgeUtils {
    public static final String[] searchLabels = {"Men", "Women", "Men and Women"};
    public static final String[] sexLabels = {"Woman", "Man"};
    /**
     * labelToPref maps only the singular labels "Man" and "Woman"; labelToCode maps the plural
     * search labels to codes stored as strings.
     */
    static Map<String, String> labelToPref = new HashMap<String, String>();
    static Map<String, String> labelToCode;

    static {
        labelToPref.put("Man", "wichro.user_sex_male");
        labelToPref.put("Woman", "wichro.user_sex_female");
        labelToCode = new HashMap<String, String>();
        labelToCode.put("Men and Women", String.valueOf(0));
        labelToCode.put("Men", String.valueOf(2));
        labelToCode.put("Women", String.valueOf(1));
    }


    /**
     * Here 1 means male and 0 means female, the reverse of sexStringToCode's scale; any other
     * value gives the unknown key.
     */
    public static String sexIdToValue(int sex) {
        return sex == 1 ? "wichro.user_sex_male" : sex == 0 ? "wichro.user_sex_female" : "wichro.user_sex_unknown";
    }

    /**
     * Plural search labels, null and any other unlisted label give the unknown key.
     */
    public static String labelToPrefValue(String label) {
        return labelToPref.containsKey(label) ? labelToPref.get(label) : "wichro.user_sex_unknown";
    }

    /**
     * Accepts three spellings for each sex, with "Female" and "Male" matched case-insensitively;
     * null or anything else gives 0.
     */
    public static int sexStringToCode(String sexString) {
        int sexCode = 0;
        if ("wichro.user_sex_female".equals(sexString) || "Female".equalsIgnoreCase(sexString) || "user_sex_female".equals(sexString)) {
            sexCode = 1;
        } else if ("wichro.user_sex_male".equals(sexString) || "Male".equalsIgnoreCase(sexString) || "user_sex_male".equals(sexString)) {
            sexCode = 2;
        }
        return sexCode;
    }

    /**
     * "Men and Women" gives "0"; any unlisted label gives "-1".
     */
    public static String labelToSearchCode(String label) {
        return labelToCode.containsKey(label) ? labelToCode.get(label) : String.valueOf(-1);
    }

    public static String sexCodeToLabel(int sexCode) {
        return sexCode == 2 ? "Male" : sexCode == 1 ? "Female" : "unknown";
    }

    /**
     * Codes other than 1 and 2, including 0, return the caller's default resource.
     */
    @StringRes
    public static int resolveSexStringRes(int sexCode, @StringRes int defaultStringRes) {
        switch (sexCode) {
            case 2:
                return ResourceIds2.StringIds.common_male_c;
            case 1:
                return ResourceIds2.StringIds.common_female_c;
            default:
                return defaultStringRes;
        }
    }

    /**
     * Unlike resolveSexStringRes, 0 gets its own both-sexes string here; any code outside 0..2
     * gets the askMe string.
     */
    public static String getSexLabel(Context context, int sex) {
        String sexLabel;
        switch (sex) {
            case 0:
                sexLabel = context.getString(ResourceIds2.StringIds.men_and_women);
                break;
            case 1:
                sexLabel = context.getString(ResourceIds2.StringIds.women);
                break;
            case 2:
                sexLabel = context.getString(ResourceIds2.StringIds.men);
                break;
            default:
                sexLabel = context.getString(ResourceIds2.StringIds.askMe);
                break;
        }
        return sexLabel;
    }

    public static String sexCodeToName(int sexCode) {
        String sexString = null;
        switch (sexCode) {
            case 0:
                sexString = "Both";
                break;
            case 1:
                sexString = "Women";
                break;
            case 2:
                sexString = "Men";
                break;
            default:
                sexString = "Other";
        }
        return sexString;
    }

    /**
     * Matching ignores case; null or unrecognised input gives 0.
     */
    public static int parseSexCode(String sex) {
        int code = 0;
        if (null != sex) {
            if (sex.equalsIgnoreCase("Men") || sex.equalsIgnoreCase("male")) {
                code = 2;
            } else if (sex.equalsIgnoreCase("Women") || sex.equalsIgnoreCase("female")) {
                code = 1;
            }
        }
        return code;
    }

    /**
     * Ages up to 17 get 13; 18 and above get 18.
     */
    public static int defaultMinAge(int currAge) {
        return currAge <= 17 ? 13 : 18;
    }

    /**
     * Together with defaultMinAge this gives 13..17 for minors and 18..120 for adults.
     */
    public static int defaultMaxAge(int currAge) {
        if (currAge > 17) {
            return 120;
        }
        return 17;
    }

    /**
     * Adults get a 15-year window on either side, clamped to 18..120, e.g. age 25 gives 18..40 and
     * age 110 gives 95..120; minors always get 13..17.
     */
    public static int searchMinAgeFor(int currAge) {
        if (currAge < 18) {
            return 13;
        } else {
            return Math.max(currAge - 15, 18);
        }
    }

    public static int searchMaxAgeFor(int currAge) {
        if (currAge < 18) {
            return 17;
        } else {
            return Math.min(currAge + 15, 120);
        }
    }

    /**
     * 0 and any other unlisted code give "both".
     */
    public static String sexToPrefKey(int sex) {
        String pnt = "both";
        switch (sex) {
            case 1:
                pnt = "female";
                break;
            case 2:
                pnt = "male";
                break;
        }
        return pnt;
    }
}
