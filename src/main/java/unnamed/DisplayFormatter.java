/*
 * Formats values for display: elapsed times as localized "ago" strings, distances in the unit
 * chosen in SettingsStore, timestamps as time-only for today or date and time otherwise, English
 * ordinal suffixes, and user or news locations as city, state and country text. Distance helpers
 * that receive a false teen flag look the current user up through UserService instead.
 * formatDistanceValue shows a teen's distances from 0.5 to 5 only as "<5". The two DecimalFormat
 * fields are shared static instances used by every call.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.belranix.android.connector.News;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class DisplayFormatter {

    /**
     * "0.0" rounds to one decimal, e.g. 3.46 becomes "3.5"; "0" rounds to a whole number, e.g.
     * 12.7 becomes "13".
     */
    private static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private static DecimalFormat wholeNumberFormat = new DecimalFormat("0");


    public static String timeAgo(boolean showShorted, long relativeToTimestamp) {
        // A future timestamp gives a negative difference, which formatElapsed turns positive, so
        // it reads like a past span of the same size.
        long difference = System.currentTimeMillis() - relativeToTimestamp;
        return formatElapsed(difference, showShorted);
    }

    public static String formatElapsed(long elapsedTimeInMs, boolean showShorted) {
        final Context context = AppContext.getApplication().getApplicationContext();

        int res_seconds = R.string.seconds_ago;
        int res_minutes = R.string.minutes_ago;
        int res_hours = R.string.hours_ago;
        int res_hour = R.string.hour_ago;
        int res_days = R.string.days_ago;
        int res_day = R.string.day_ago;
        int res_week = R.string.week_ago;
        int res_weeks = R.string.weeks_ago;
        int res_month = R.string.month_ago;
        int res_months = R.string.months_ago;


        // The short forms reuse one plural resource for hour and hours and for day and days, so
        // the singular branches below pick the same string; week and month keep separate ones.
        if (showShorted) {
            res_seconds = R.string.seconds_short;
            res_minutes = R.string.minutes_short;
            res_hours = R.string.hours_short;
            res_hour = R.string.hours_short;
            res_days = R.string.days_short;
            res_day = R.string.days_short;
            res_week = R.string.week_short;
            res_weeks = R.string.weeks_short;
            res_month = R.string.month_short;
            res_months = R.string.months_short;
        }

        String timeAgoStr = "";
        if (elapsedTimeInMs < 0) {
            elapsedTimeInMs = -elapsedTimeInMs;
        }

        // Each band divides by its unit and adds 0.5 before truncating, which rounds to nearest:
        // 30,000 ms gives 30 seconds, while 59,600 ms gives 59.6 + 0.5 = 60.1, truncated to 60
        // seconds.
        if (elapsedTimeInMs < DateUtils.MINUTE_IN_MILLIS) {
            timeAgoStr = context.getResources().getString(res_seconds, (int) (((float) elapsedTimeInMs / DateUtils.SECOND_IN_MILLIS) + 0.5f));
        } else if (elapsedTimeInMs >= DateUtils.MINUTE_IN_MILLIS && elapsedTimeInMs < DateUtils.HOUR_IN_MILLIS) {
            timeAgoStr = context.getResources().getString(res_minutes, (int) (((float) elapsedTimeInMs / DateUtils.MINUTE_IN_MILLIS) + 0.5f));
        } else if (elapsedTimeInMs >= DateUtils.HOUR_IN_MILLIS && elapsedTimeInMs < DateUtils.DAY_IN_MILLIS) {
            // Rounding can reach the next band's size, e.g. 23.6 hours gives 24.1, truncated to 24
            // hours rather than 1 day.
            int hours = (int) (((float) elapsedTimeInMs / DateUtils.HOUR_IN_MILLIS) + 0.5f);
            if (hours == 1) {
                timeAgoStr = context.getResources().getString(res_hour, hours);
            } else {
                timeAgoStr = context.getResources().getString(res_hours, hours);
            }

        } else if (elapsedTimeInMs >= DateUtils.DAY_IN_MILLIS && elapsedTimeInMs < DateUtils.WEEK_IN_MILLIS) {
            int days = (int) (((float) elapsedTimeInMs / DateUtils.DAY_IN_MILLIS) + 0.5f);
            if (days == 1) {
                timeAgoStr = context.getResources().getString(res_day, days);
            } else {
                timeAgoStr = context.getResources().getString(res_days, days);
            }
        } else if (elapsedTimeInMs >= DateUtils.WEEK_IN_MILLIS && elapsedTimeInMs < 30 * DateUtils.DAY_IN_MILLIS) {
            int weeks = (int) (((float) elapsedTimeInMs / DateUtils.WEEK_IN_MILLIS) + 0.5f);
            if (weeks == 1) {
                timeAgoStr = context.getResources().getString(res_week, weeks);
            } else {
                timeAgoStr = context.getResources().getString(res_weeks, weeks);
            }
        } else {
            // Months are fixed 30-day blocks with no upper band, e.g. 40 days gives 1.33 + 0.5,
            // truncated to 1, so the singular resource is used.
            int months = (int) (((float) elapsedTimeInMs / (30 * DateUtils.DAY_IN_MILLIS)) + 0.5f);
            if (months == 1) {
                timeAgoStr = context.getResources().getString(res_month, months);
            } else {
                timeAgoStr = context.getResources().getString(res_months, months);
            }
        }

        return timeAgoStr;

    }

    /**
     * Returns a localized string representing the distance for the active user settings.
     */
    public static String formatDistance(double distance, boolean bTeen) {
        // Goes through formatDistanceForUser, which treats the input as miles, with abbreviated
        // unit names.
        return formatDistanceForUser(distance, true, bTeen);
    }

    /**
     * Returns a localized string representing the distance for the active user settings.
     */
    public static String formatDistanceLong(double distance, boolean bTeen) {
        // Unlike formatDistance, the input here is treated as kilometres, and unit names are given
        // in full when miles are shown.
        return formatDistanceWithUnits(distance, false, bTeen);
    }

    /**
     * Returns a string representing the distance in the current unit setting,
     * using shortened unit names.
     */
    public static String formatDistanceLocalized(double distance, boolean bTeen) {
        Context context = AppContext.getApplication().getApplicationContext();
        double value = distance;
        // Input is in miles: kept as is for miles, multiplied by 1.606 for kilometres, e.g. 3
        // becomes 4.818 km before formatDistanceValue rounds it.
        if (SettingsStore.getInstance().isUsingMiles(context)) {
            String miles = context.getString(R.string.common_miles_short); //Miles
            return formatDistanceValue(value, miles, bTeen);
        } else {
            String kilometers = context.getString(R.string.common_kilometers_short); //Km
            value *= 1.606;
            return formatDistanceValue(value, kilometers, bTeen);
        }
    }

    /**
     * Returns a localized string representing the distance for the active user settings.
     */
    public static String formatDistanceForUser(double distanceDrivenInMiles, boolean showAbbreviated,
                                               boolean bTeen) {
        Context context = AppContext.getApplication().getApplicationContext();
        double distanceDriven = distanceDrivenInMiles;

        // Miles are the input unit; with kilometres selected, 10 miles is shown as about 16.06.
        if (!SettingsStore.getInstance().isUsingMiles(context)) {
            distanceDriven *= 1.606f;
        }

        // The unit name comes from SettingsStore rather than from string resources as in the other
        // distance methods.
        String units = SettingsStore.getInstance().getDistanceUnitName(showAbbreviated);
        return formatDistanceWithUnit(distanceDriven, units, bTeen);
    }

    /**
     * Returns a localized string representing the distance for the active user settings.
     *
     */
    public static String formatDistanceWithUnits(double distance, boolean showAbbreviated,
                                                 boolean bTeen) {
        Context context = AppContext.getApplication().getApplicationContext();
        if (SettingsStore.getInstance().isUsingMiles(context)) {
            // e.g. 16.06 km becomes about 10 miles; in the kilometre branch the distance is passed
            // unchanged and the short unit name is used whatever showAbbreviated says.
            double miles = distance / 1.606;
            String unit;
            if (showAbbreviated) {
                unit = context.getString(R.string.common_miles_short); //Miles
            } else {
                unit = context.getString(R.string.common_miles); //Miles
            }
            return formatDistanceWithUnit(miles, unit, bTeen);
        } else {
            String kilometres = context.getString(R.string.common_kilometers_short); //Km
            return formatDistanceWithUnit(distance,kilometres,bTeen);
        }
    }

    private static String formatDistanceWithUnit(double distance, String unit, boolean bTeen){

        // A false flag means look up the current user: it becomes true only if UserService reports
        // a current user who is a teen; a true flag is kept as passed.
        if(! bTeen){
            User currentUser = UserService.getCurrentUser();
            bTeen = currentUser != null && currentUser.isTeen();
        }

        return StringUtils.formatWithUnit(distance,unit,bTeen);

    }

    private static String formatDistanceValue(double distance, String unit, boolean bTeen)
    {
        String value;

        // Same teen lookup as formatDistanceWithUnit, so false from the caller is not final.
        if(! bTeen){
            User currentUser = UserService.getCurrentUser();
            bTeen = currentUser != null && currentUser.isTeen();
        }


        // Cases in order: under 0.5 gives "<0.5"; a teen with 0.5 to 5.0 gives "<5 "; otherwise 1
        // to under 10 gets one decimal and the rest whole numbers, e.g. non-teen 0.7 gives "1",
        // 3.46 gives "3.5", teen 7.2 gives "7.2". Only the "<5 " form puts a space before the
        // unit.
        if (distance < 0.5) {
            value = "<0.5";
            value += unit;
        } else if (!(distance <= 5.0) || (!bTeen)) {
            if (distance >= 1.0 && distance < 10.0) {
                value = oneDecimalFormat.format(distance);
                value += unit;
            } else {
                value = wholeNumberFormat.format(distance);
                value += unit;
            }
        } else {
            value = "<5 ";
            value += unit;
        }

        return value;
    }


    public static String timeAgoShort(long relativeToTimestamp) {
        return timeAgo(true, relativeToTimestamp);
    }

    public static String formatTimestamp(long timestamp) {

        // Both formats follow the default locale and are created anew on each call.
        DateFormat localTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        DateFormat localDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.SHORT);

        // Local midnight at the start of today; anything later, including future days, gets the
        // time-only format, while midnight itself and earlier get date and time.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        boolean todayFlag = false;
        if (timestamp > today.getTimeInMillis()) {
            todayFlag = true;
        }

        long timestampInMillis = timestamp;
        Date date = new Date(timestampInMillis);

        if (todayFlag) {
            return localTimeFormat.format(date);
        } else {
            return localDateTimeFormat.format(date);
        }
    }


    public static String ordinalSuffix(int number) {
        String ordinalSuffix;

        // This test catches 11, 12 and 13 plus any multiple of 100, e.g. 112 gives "th" while 102
        // falls through to "nd" by its last digit.
        if ((number - 11) % 100 == 0 || (number - 12) % 100 == 0 || (number - 13) % 100 == 0) {
            ordinalSuffix = "th";
        } else if (number % 10 == 1) {
            ordinalSuffix = "st";
        } else if (number % 10 == 2) {
            ordinalSuffix = "nd";
        } else if (number % 10 == 3) {
            ordinalSuffix = "rd";
        } else {
            ordinalSuffix = "th";
        }

        return ordinalSuffix;
    }

    public static String getLocationString(@NonNull User user) {
        return buildLocationString(user, null);
    }

    public static String buildLocationString(User user, String emptyLocationText) {
        String country = user.getCountry();
        String state = user.getState();
        String city = user.getCity();
        double distance = user.getAccurateDistance();

        // A location is built only when both city and country are non-blank; otherwise the
        // fallback text is returned, or an empty string when it is null.
        if (!StringUtils.isBlank(city) && !StringUtils.isBlank(country)) {
            StringBuilder builtLocationString = buildLocationText(country, state, city, distance, user.isTeen());
            return builtLocationString.toString();
        }

        return emptyLocationText != null ? emptyLocationText : "";
    }

    /**
     * Builds "city, state, country (distance)". The state is shown only for US/Canada locations
     * when the current user is not from outside US/Canada; the country is hidden when it equals
     * the current user's country.
     */
    @NonNull
    private static StringBuilder buildLocationText(String country, String state, String city, double distance, boolean bTeen) {
        StringBuilder sb = new StringBuilder();
        User currentUser = UserService.getCurrentUser();
        boolean usOrCanada = isUsOrCanada(country);
        // The state is hidden for any country other than US and CA, and for US or CA places when
        // the current user's country is outside them; with no current user a US or CA state is
        // shown.
        boolean hideState = usOrCanada ? currentUser != null && !isUsOrCanada(currentUser.getCountry()) : true;
        // country is dereferenced here, so callers must pass a non-null country; with no current
        // user the country is kept.
        boolean hideCountry = currentUser != null && country.equals(currentUser.getCountry());
        // e.g. city Springfield, state IL, country US gives "Springfield, IL" for a US user and
        // "Springfield, US" for a user whose country is FR.
        sb.append(city)
          .append(hideState || StringUtils.isBlank(state) ? "" : ", " + state)
          .append(hideCountry ? "" : ", " + country);

        String unitName = SettingsStore.getInstance().getDistanceUnitName(true);
        String distanceLabel = StringUtils.formatWithUnit(distance, unitName, bTeen);
        // The parenthesised distance is added only when the label is not the text "NaN" and the
        // distance is not negative.
        if (!distanceLabel.equals("NaN") && !(distance < 0.0)) {
            sb.append(" ").append("(").append(distanceLabel).append(")");
        }
        return sb;
    }

    private static boolean isUsOrCanada(String countryCode) {
        return "US".equals(countryCode) || "CA".equals(countryCode);
    }

    public static String getNewsLocation(@NonNull News news) {
        // With no current user the news location is formatted in teen mode, whereas the distance
        // helpers treat a missing user as not teen.
        boolean bTeen = UserService.getCurrentUser() == null || UserService.getCurrentUser().isTeen();
        StringBuilder builtLocationString = buildLocationText(news.getCountry(), news.getState(), news.getCity(), news.getDistance(), bTeen);
        return builtLocationString.toString();
    }
}
