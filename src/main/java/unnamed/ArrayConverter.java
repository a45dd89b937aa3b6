package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts id lists between int arrays and their stored comma form, e.g. {1, 4} and "1,4".
 */
public class ArrayConverter {

    /**
     * Null gives null and a blank string an empty array. An entry that is not a number throws
     * NumberFormatException.
     */
    public static int[] parseIntArray(String s) {
        if (s == null) {
            return null;
        }
        if (s.trim().length() == 0) {
            return new int[0];
        }
        String[] parts = s.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    public static String joinIntArray(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static List<String> toList(String[] values) {
        return new ArrayList<String>(Arrays.asList(values));
    }
}
