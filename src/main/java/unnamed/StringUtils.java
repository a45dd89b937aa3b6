package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.branovan.android.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Null-safe string checks, names, hashes and small text formatting.
 */
public class StringUtils {

    private static final Pattern CONTROL_CHARS = Pattern.compile("[\\p{Cntrl}&&[^\\n\\t]]");
    private static final Pattern SCRIPT_OR_STYLE = Pattern.compile("(?is)<(script|style)[^>]*>.*?</\\1\\s*>");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String safeString(String s) {
        return nullToEmpty(s);
    }

    /**
     * Trimmed, with null as "".
     */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * User-typed text without control characters (line breaks and tabs are kept).
     */
    public static String sanitize(String s) {
        return s == null ? null : CONTROL_CHARS.matcher(s).replaceAll("");
    }

    /**
     * Drops script and style elements from rich text before it is shown with Html.fromHtml.
     */
    public static String sanitizeHtml(String html) {
        return html == null ? null : SCRIPT_OR_STYLE.matcher(html).replaceAll("");
    }

    /**
     * The first name, or "someone" when there is none.
     */
    public static String getDisplayName(String firstName, Context context) {
        return isBlank(firstName) ? context.getString(R.string.someone) : firstName;
    }

    public static String formatName(String firstName, Context context) {
        return getDisplayName(firstName, context);
    }

    /**
     * The display name, cut to maxLength characters with an ellipsis as the last one.
     */
    public static String abbreviate(String firstName, int maxLength, Context context) {
        String name = getDisplayName(firstName, context);
        return name.length() > maxLength && maxLength > 0 ? name.substring(0, maxLength - 1) + "\u2026" : name;
    }

    public static String truncate(String s, int maxLength) {
        return s != null && s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    /**
     * The distance followed by its unit: under 0.5 as "<0.5", for teens up to 5 as "<5 ", from 1
     * to 10 with one decimal and otherwise whole. An unknown (NaN) distance gives "NaN".
     */
    public static String formatWithUnit(double distance, String unit, boolean teen) {
        if (Double.isNaN(distance)) {
            return "NaN";
        } else if (distance < 0.5) {
            return "<0.5" + unit;
        } else if (teen && distance <= 5.0) {
            return "<5 " + unit;
        }
        return new DecimalFormat(distance >= 1.0 && distance < 10.0 ? "0.0" : "0").format(distance) + unit;
    }

    public static String formatDistance(double distance, String unit, boolean teen) {
        return formatWithUnit(distance, unit, teen);
    }

    public static String formatHashTag(String tag) {
        return tag == null || tag.startsWith("#") ? tag : "#" + tag;
    }

    /**
     * The analytics value of the screen that opened another one, "unknown" when not given.
     */
    public static String toSourceValue(String source) {
        return isBlank(source) ? "unknown" : source;
    }

    public static String fromBelranixId(String belranixId) {
        return nullToEmpty(belranixId);
    }

    public static String md5(String s) {
        return digest("MD5", s);
    }

    public static String sha1(String s) {
        return digest("SHA-1", s);
    }

    /**
     * A file-name-safe key for s: its MD5 in hex.
     */
    public static String hash(String s) {
        return md5(s);
    }

    private static String digest(String algorithm, String s) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(nullToEmpty(s).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static StringBuilder dumpViewHierarchy(View view) {
        StringBuilder sb = new StringBuilder();
        appendViewDump(view, sb, 0);
        return sb;
    }

    /**
     * One line per view, indented by depth: class, id, size and visibility.
     */
    public static void appendViewDump(View view, StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(view.getClass().getSimpleName()).append(" id=").append(view.getId())
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight())
                .append(" visibility=").append(view.getVisibility()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendViewDump(group.getChildAt(i), sb, depth + 1);
            }
        }
    }
}
