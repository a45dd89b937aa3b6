/*
 * Sets a calendar to the current moment, and does nothing when given null.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {
    public static void resetToNow(Calendar cal) {
        if (cal != null) {
            cal.setTime(new Date());
        }
    }
}
