package com.belranix.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.branovan.android.R;

import java.util.regex.Pattern;

import unnamed.ServerConfigManager;
import unnamed.StringUtils;

public class PasswordUtils {

    public static enum PasswordStrength {
        EMPTY,                      // empty text
        UNACCEPTABLE,               // Not usable
        WEAK,                       // Usable
        OKAY,                       // Better
        STRONG                      // Best
    }

    /**
     * -1 means not yet computed; any value of 0 or more is reused on every later call.
     */
    private static int                      cachedTenDp = -1;

    private static Drawable []              drawables;
    private static PasswordStrengthDrawables cachedStyle;
    /**
     * Used as a threshold rather than a cap: 8 for STRONG, 9 for OKAY and 5 for the type-count
     * check.
     */
    private static final int MAX_PASSWORD_BASED_S_LENGTH    = 8;

    public static enum PasswordStrengthDrawables {
        OLD_REG_FLOW,                            // grey drawables for the lower strengths
        NEW_REG
    }

    /**
     * Function which evaluates how strong a password is (an arbitrary opinion). Returns:
     *      EMPTY:          when "text" parameter is empty
     *      UNACCEPTABLE:   shorter than the server's minimum password length
     *      STRONG:         8 or more characters with a word character, a digit and a special character
     *      OKAY:           9 or more characters, or 5 to 8 characters with at least two character types
     *      WEAK:           otherwise
     */
    public static PasswordStrength evaluateStrength(String text) {
        PasswordStrength    strength;
        // Empty input returns EMPTY before the server minimum is consulted.
        if (StringUtils.isEmpty(text))
            strength = PasswordStrength.EMPTY;
        else {
            int length = text.length();
            // The server minimum is checked first, so a minimum above 8 makes shorter passwords
            // UNACCEPTABLE whatever their content. With a minimum of 5: "abc12!xy" is STRONG,
            // "abcdefghi" is OKAY, "abc12" is OKAY, and "abcdefgh" is WEAK (one type). \w also
            // matches digits, so 7 digits plus one symbol count as STRONG.
            if (length < ServerConfigManager.getCurrentConfig().getMinPasswordLength())
                strength = PasswordStrength.UNACCEPTABLE;
            else if (length >= MAX_PASSWORD_BASED_S_LENGTH &&
                     Pattern.compile("(?=.*\\w)(?=.*\\d)(?=.*[\\W_])").matcher(text).find())
                strength = PasswordStrength.STRONG;
            else if (length >= MAX_PASSWORD_BASED_S_LENGTH + 1)
                strength = PasswordStrength.OKAY;
            else if (length >= MAX_PASSWORD_BASED_S_LENGTH - 3) {
                // Four types: digit, lower case, upper case, and non-word or underscore. The case
                // classes also accept non-ASCII letters.
                int     countOfTypes = 0;
                if (Pattern.compile("[\\d]+").matcher(text).find()) ++countOfTypes;
                if (Pattern.compile("\\p{javaLowerCase}+").matcher(text).find()) ++countOfTypes;
                if (Pattern.compile("\\p{javaUpperCase}+").matcher(text).find()) ++countOfTypes;
                if (Pattern.compile("[\\W_]+").matcher(text).find()) ++countOfTypes;

                strength = countOfTypes >= 2 ? PasswordStrength.OKAY : PasswordStrength.WEAK;
            }
            else
                strength = PasswordStrength.WEAK;
        }
        return strength;
    }

    /**
     * Resources-based arbitrary function which returns text label for given password strength.
     *
     * @param context	may be null - null will return a blank string.
     */
    public static String getStrengthLabel(Context context, PasswordStrength strength) {
        String  label;
        // A null context gives "" for every strength. EMPTY and UNACCEPTABLE also give "" through
        // the default branch.
        if (context == null)
            label = "";
        else
            switch (strength) {
                case UNACCEPTABLE:
                default:
                    label = "";
                    break;

                case WEAK:
                    label = context.getString(R.string.weak);
                    break;

                case OKAY:
                    label = context.getString(R.string.okay);
                    break;

                case STRONG:
                    label = context.getString(R.string.strong);
                    break;
            }

        return label;
    }

    public static int getTenDpInPixels(Context context) {
        int result;
        // With a null context, returns the cached value if one exists, otherwise 0.
        if ((context == null) && (cachedTenDp < 0))
            result = 0;
        else {
            if (cachedTenDp < 0) {
                // Computed once from the first context and truncated, e.g. density 2.625 gives
                // 26.25, stored as 26. Later display changes are not picked up.
                cachedTenDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        context.getResources().getDisplayMetrics());
            }
            result = cachedTenDp;
        }
        return result;
    }

    /** Removes all spaces from the text. */
    public static String stripSpaces(CharSequence text) {
        // Removes only U+0020; tabs and other whitespace stay. The text must not be null.
        return text.toString().replace(" ", "");
    }

	/** Returns the drawable that should be shown for given password strength. Drawables are cached and reloaded
        when the requested style changes.

	    Passing a null context will cause this function to return null.
     */
	public static Drawable getStrengthDrawable(Context context, PasswordStrength strength,
                                               PasswordStrengthDrawables which) {
        Drawable    drawable;
        if (context == null)
            drawable = null;
        else{
            // Reloads on the first call, after clearDrawableCache, or when the style differs from
            // the one cached. Both styles share the same level-3 drawable.
            if ((drawables == null) || (cachedStyle != which)) {
                drawables = new Drawable[4];
                if (which == PasswordStrengthDrawables.OLD_REG_FLOW) {
                    drawables[0] = context.getResources().getDrawable(R.drawable.funfunnel_password_strength_0_grey);
                    drawables[1] = context.getResources().getDrawable(R.drawable.funfunnel_password_strength_1_grey);
                    drawables[2] = context.getResources().getDrawable(R.drawable.funfunnel_password_strength_2_grey);
                    drawables[3] = context.getResources().getDrawable(R.drawable.funfunnel_password_strength_3);
                }
                else {
                    drawables[0] = context.getResources().getDrawable(R.drawable.funfunnel_password_strength_0);
                    drawables[1] = context.getResources().getDrawable(R.drawable.funfunnel_password_strength_1);
                    drawables[2] = context.getResources().getDrawable(R.drawable.funfunnel_password_strength_2);
                    drawables[3] = context.getResources().getDrawable(R.drawable.funfunnel_password_strength_3);
                 }
            }
            cachedStyle = which;

            // Index 0 also covers EMPTY through the default branch; WEAK, OKAY and STRONG map to
            // 1, 2 and 3.
            switch (strength) {
                default:
                case UNACCEPTABLE:
                    drawable = drawables[0];
                    break;

                case WEAK:
                    drawable = drawables[1];
                    break;

                case OKAY:
                    drawable = drawables[2];
                    break;

                case STRONG:
                    drawable = drawables[3];
                    break;
            }
        }

		return drawable;
    }

    /**
     * Forces a reload on the next getStrengthDrawable call; cachedStyle is left as it was.
     */
    public static void clearDrawableCache() {
        drawables = null;
    }
}
