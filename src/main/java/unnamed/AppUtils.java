/*
 * Static helpers shared across the app, with no instances. They cover unit conversion, rounded
 * bitmaps, package and version lookups, stream copying, notification sound and vibration, URL
 * placeholder expansion, keyboard and orientation control, and screen navigation. The only shared
 * mutable state is a cached SDK level and a session id field. Notification sound is gated by user
 * settings, the ringer mode and a bell-chime throttle that stores its last play time in shared
 * preferences. Every route* and create*Intent method ends in setTabClass, which clears the back
 * stack and then targets either the main activity with a tab extra or a per-tab activity,
 * depending on the server configuration.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belranix.android.activities.BuzzDetailedView;
import com.belranix.android.activities.Chat;
import com.belranix.android.activities.Chats;
import com.belranix.android.activities.FlirtBuzz;
import com.belranix.android.activities.IcebreakerPopup;
import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.MyProfile;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.activities.ShakeToChatActivity;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.activities.meactivity.MeActivity;
import com.belranix.android.activities.swipepagers.InterestedActivity;
import com.belranix.android.activities.swipepagers.InterestedMatch;
import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.connector.Gift;
import com.belranix.android.connector.serverconfiguration.ServerConfiguration;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.backstackmanager.BackStackManager;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.belranix.android.widgets.chatrequests.InterestedHorizontalActivity;
import com.branovan.android.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Cache for getSdkVersion; -1 means not yet read.
     */
    private static int sdkVersion = -1;

    /**
     * Both deprecated fields point at the same list objects as the PhotoUtils fields, so a change
     * made through either name is seen through both.
     */
    @Deprecated
    public static List<String> defaultListA = PhotoUtils.thumbnailSuffixes;
    @Deprecated
    public static List<String> defaultListB = PhotoUtils.backgroundSuffixes;

    /**
     * Stored and returned only through getSessionId and setSessionId; replacePlaceholders reads
     * its session id from SoapCalls instead.
     */
    private static String sessionId = null;

    /**
     * Deprecated pass-through to PhotoUtils.getDefaultImageId with the same arguments.
     */
    @Deprecated
    public static Integer findValue(String key, String suffix) {
        return PhotoUtils.getDefaultImageId(key, suffix);
    }

    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+");

    /**
     * Empty or null input is rejected before the regex runs, so the matcher never sees null.
     */
    public static boolean isValidEmail(String email) {
        return !StringUtils.isEmpty(email)
                && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Keeps the source's own size; null input gives null without allocating.
     */
    public static Bitmap createRoundedBitmap(Bitmap ob, int round) {
        if (ob == null)
            return null;
        return createRoundedBitmapSized(ob, ob.getWidth(), ob.getHeight(),
                round);
    }

    // returns the source bitmap unchanged if the rounded copy could not be created
    public static Bitmap createRoundedBitmapSized(Bitmap ob, int width, int height, int round) {
        // Starts as the source so that an OutOfMemoryError during allocation or drawing falls
        // through and returns the unrounded original.
        Bitmap output = ob;
        if (ob == null)
            output = null;
        else {
            try {
                // The output is always ARGB_8888 so that the corners outside the rounded shape can
                // be transparent.
                Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rounded);

                final int color = 0xff424242;
                final Paint paint = new Paint();

                RectF rectF = new RectF(0, 0, width, height);

                paint.setAntiAlias(true);
                // Clears the new canvas to fully transparent before the mask shape is drawn.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                // Draws the mask: an opaque rounded rectangle whose x and y corner radius are both
                // round, in pixels. Only its alpha matters for the next step, not the grey colour.
                canvas.drawRoundRect(rectF, round, round, paint);

                // SRC_IN keeps the bitmap's pixels only where the mask is opaque, so the corners
                // stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // The whole source rectangle is scaled into the width by height target, so a
                // source of a different size is stretched rather than cropped.
                canvas.drawBitmap(ob, new Rect(0, 0, ob.getWidth(), ob.getHeight()), rectF, paint);
                output = rounded;
            } catch (OutOfMemoryError e) {
                DebugLog.log("apperror", e.getMessage(), e);
            }
        }
        return output;
    }

    /**
     * Uses the application context's density. Adding 0.5 before the int cast rounds positive
     * results to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * AppController.getApp().getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rounding as dpToPx, but a non-null ctx supplies the density; null falls back to the
     * application context.
     */
    public static int dpToPxWithContext(float dp, Context ctx) {
        return (int) (dp * (ctx != null ? ctx : AppController.getApp().getApplicationContext()).getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px, Context ctx) {
        return ViewUtils.pxToDp(px, ctx);
    }

    /**
     * Scaled-pixel conversion through TypedValue, which also applies the user's font scale. The
     * result is truncated, not rounded.
     */
    public static int spToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, AppController.getApp().getApplicationContext()
                .getResources().getDisplayMetrics());
    }

    /**
     * Reads the platform level once and caches it. If reading throws, the fallback of 4 stays
     * cached for later calls.
     */
    static int getSdkVersion() {
        if (sdkVersion == -1) {
            sdkVersion = 4; // assume lowest possible

            try {
                sdkVersion = android.os.Build.VERSION.SDK_INT;
            } catch (Exception e) {
                DebugLog.log("apperror", e.getMessage(), e);
            }
        }
        return sdkVersion;
    }

    /**
     * Prefix from AppConfig followed by the installed version name, or just the prefix when the
     * lookup fails.
     */
    public static String getVersionLabel() {
        return AppConfig.VERSION_LABEL_PREFIX + getVersionName();
    }

    /**
     * Looks up this app's own package. A NameNotFoundException is swallowed and gives an empty
     * string.
     */
    public static String getVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = AppController.getApp().getPackageManager().getPackageInfo(AppController.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (pInfo != null) {
            return pInfo.versionName;
        } else {
            return "";
        }
    }

    /**
     * market: scheme link for the store app itself; getPlayStoreUrl builds the https web form
     * instead.
     */
    public static String getMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    public static String getPlayStoreUrl() {
        return buildPlayStoreUrl(AppUtils.getAppPackageName());
    }

    private static String buildPlayStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Checks if a package is installed on the device
     *
     * @param packageName the package to look for
     * @param context     the android context
     * @return true if the package is already installed
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        // Asking for GET_ACTIVITIES only serves as an existence probe; any NameNotFoundException
        // means not installed.
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private static String getAppPackageName() {
        return AppController.getApp().getPackageName();
    }

    /**
     * Mirrors getVersionName, but returns 0 when the package info cannot be read.
     */
    public static int getVersionCode() {
        PackageInfo pInfo = null;
        try {
            pInfo = AppController.getApp().getPackageManager().getPackageInfo(AppController.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (pInfo != null) {
            return pInfo.versionCode;
        } else {
            return 0;
        }
    }

    /**
     * copy an input stream to an output stream
     *
     * @param in  input stream
     * @param out output stream
     * @return true if the whole stream was copied
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        // Neither stream is closed here, so the caller owns both.
        boolean success = false;
        // Counts completed writes of up to 4096 bytes each, so an Error report can say how far the
        // copy got.
        int chunk = 0;
        try {
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 only at end of stream, so a zero-length read does not end the loop.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                chunk++;
            }
            success = true;
        } catch (Exception e) {
            DebugLog.warn("apperror", e.getMessage());
        } catch (Error e) {
            // Errors such as OutOfMemoryError are caught and also reported to the server with the
            // chunk count; ordinary exceptions are only logged. In both cases the method returns
            // false.
            DebugLog.warn("apperror", e.getMessage());
            SoapCalls.sendErrorReport("Error happened while downloading on chunk " + chunk + ", error: " + e.getMessage());
        }
        return success;
    }

    /**
     * API level 8 or higher.
     */
    public static boolean isFroyoOrLater() {

        return Build.VERSION.SDK_INT >= 8;
    }

    /**
     * The context argument is ignored; visibility comes only from the AppController flag.
     */
    private static boolean isAppVisible(Context context) {

        if (AppController.isApplicationVisible()) {
            return true;
        }
        return false;
    }

    public static boolean isAppInBackground(Context context) {
        return !isAppVisible(context);
    }

    /**
     * Returns a new mutable list each call. It is empty when the resource array is null.
     */
    static List<String> getEthnicityList() {
        String[] ethnicities = AppController.getApp().getApplicationContext().getResources().getStringArray(R.array.ethnicity);
        List<String> defaultlist = new ArrayList<String>();
        if (ethnicities != null) {
            Collections.addAll(defaultlist, ethnicities);
        }
        return defaultlist;
    }

    /**
     * Sound only; vibration is off.
     */
    public static void playNotificationSound(Context context, int chatNotificationId) {
        playNotification(context, chatNotificationId, false);
    }

    /**
     * chatNotificationId is a raw sound resource passed to MediaPlayer.create, not a notification
     * id.
     */
    public static void playNotification(Context context, int chatNotificationId, boolean vibrate) {
        // Vibration needs both a vibrator service and the user's vibration setting.
        if (vibrate) {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && SettingsStore.getInstance().isVibrationEnabled(context)) {
                vibrator.vibrate(300);

                // A short-lived background thread cancels the vibration, so the caller's thread is
                // not blocked during the wait.
                Thread vibrateThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Joining the current thread with a timeout cannot end early, because
                            // the thread is waiting on itself, so this is a plain pause of about
                            // 1100 ms.
                            try {
                                // wait before cancelling the vibration
                                Thread.currentThread().join(1100);
                            } catch (InterruptedException ie) {
                                DebugLog.log("app", ie.getMessage(), ie);
                            }
                            vibrator.cancel();
                        } catch (Throwable t) {
                            DebugLog.warn("app", t.getMessage());
                        }
                    }
                });
                vibrateThread.start();
            }
        }

        // Sound requires the user's sound setting, normal ringer mode and canPlayBellChime, in
        // that order. Because of short-circuiting, the chime throttle is only checked, and its
        // timestamp only updated, when the ringer is normal.
        if (SettingsStore.getInstance().isSoundEnabled(context)) {
            AudioManager audioManager = (AudioManager) AppController.getApp().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && canPlayBellChime(context)) {
                try {
                    // create returns null when the resource cannot be played, and that case is
                    // only logged.
                    MediaPlayer mp = MediaPlayer.create(context, chatNotificationId);
                    if (mp != null) {
                        DebugLog.log("app", "play sound...");
                        mp.setVolume(100f, 100f);

                        // Releases the player once playback ends, since no other reference to it
                        // is kept.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mp.start();
                    } else {
                        DebugLog.log("app", "not play sound...");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the current config to see if a notification sound should be played based on bell chime settings
     **/
    public static boolean canPlayBellChime(Context context) {
        // Has a side effect: when it returns true with a positive frequency, it records now as the
        // last chime time. The music-playing check comes first, so a blocked chime does not touch
        // the stored time.
        if (ServerConfigManager.getCurrentConfig().isNoSoundIfMusicPlaying()
                && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive()) {
            return false;
        } else {
            // Frequency is in seconds. Zero or a negative value turns the throttle off and stores
            // nothing.
            int frequency = ServerConfigManager.getCurrentConfig().getBellChimeFrequency();
            if (frequency > 0) {
                SharedPreferences preferences = context.getSharedPreferences("CHAT_PREFS", 0);
                long lastPlayedTime = preferences.getLong("last_bell_chime_time", 0);

                // Example: frequency 30 means 30000 ms. With the last chime at t, a call at
                // t+20000 returns false; a call at t+31000 returns true and stores the new time.
                if (lastPlayedTime + (frequency * 1000) > System.currentTimeMillis()) {
                    return false;
                }
                preferences.edit().putLong("last_bell_chime_time", System.currentTimeMillis()).apply();
            }
            return true;
        }
    }

    /**
     * 22 entries. Index 0 is 0, meaning no drawable; indices 1 to 20 are numbered bubbles; the
     * last is the 20+ bubble.
     */
    private static int[] BUBBLE_DRAWABLES = { 0, // 0
        R.drawable.new_info_red_bubble_1, // 1
        R.drawable.new_info_red_bubble_2, // 2
        R.drawable.new_info_red_bubble_3, // 3
        R.drawable.new_info_red_bubble_4, // 4
        R.drawable.new_info_red_bubble_5, // 5
        R.drawable.new_info_red_bubble_6, // 6
        R.drawable.new_info_red_bubble_7, // 7
        R.drawable.new_info_red_bubble_8, // 8
        R.drawable.new_info_red_bubble_9, // 9
        R.drawable.new_info_red_bubble_10, // 10
        R.drawable.new_info_red_bubble_11, // 11
        R.drawable.new_info_red_bubble_12, // 12
        R.drawable.new_info_red_bubble_13, // 13
        R.drawable.new_info_red_bubble_14, // 14
        R.drawable.new_info_red_bubble_15, // 15
        R.drawable.new_info_red_bubble_16, // 16
        R.drawable.new_info_red_bubble_17, // 17
        R.drawable.new_info_red_bubble_18, // 18
        R.drawable.new_info_red_bubble_19, // 19
        R.drawable.new_info_red_bubble_20, // 20
        R.drawable.new_info_red_bubble_20more // 20+
    };

    /**
     * Counts of 21 or more clamp to the last entry, the 20+ bubble: num 25 gives index 21. Counts
     * must be zero or more, because a negative index would throw.
     */
    public static int getBubbleDrawable(int num) {
        if (num >= BUBBLE_DRAWABLES.length) {
            return BUBBLE_DRAWABLES[BUBBLE_DRAWABLES.length - 1];
        }
        return BUBBLE_DRAWABLES[num];
    }

    /**
     * True only for SIM_STATE_READY; absent, locked or unknown SIM states all give false.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    // returns true if the user's phone uses the GSM network, false otherwise
    // (e.g. CDMA)
    public static boolean isGsmPhone(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = manager.getPhoneType();
        return phoneType == TelephonyManager.PHONE_TYPE_GSM;
    }

    /**
     * Resolves against the application, so it does not depend on an activity's configuration.
     */
    public static CharSequence getAppString(int stringId) {
        return AppController.getApp().getString(stringId);
    }

    /**
     * Fire-and-forget: the server call runs on a new thread and its result is not returned. The
     * event code is fixed; a and b are passed through unchanged.
     */
    public static void sendEvent(final String a, final String b) {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                DebugLog.log("appevent", "555");
                SoapCalls.insertAdRefEvent(String.valueOf(555), "1", a, b);
            }

        })).start();
    }

    /**
     * Placeholders are expanded first. Any exception, including having no activity to handle the
     * URI, is caught and printed, so callers get no failure signal.
     */
    public static void openUrl(String url, Context context) {
        try {
            String formattedUrl = replacePlaceholders(url);

            Intent viewActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl));
            context.startActivity(viewActionIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // if the gift is clickable, runs ClickUrl, otherwise no op; returns true if
    // the ClickUrl was run
    public static boolean openGiftUrl(Context context, Gift gift) {
        // gift must be non-null. Both the clickable flag and a non-null URL are required before
        // anything opens.
        boolean changed = false;
        if (gift.isClickable() && gift.getClickUrl() != null) {
            AppUtils.openUrl(gift.getClickUrl(), context);
            changed = true;
        }

        return changed;
    }

    /**
     * The order of the arguments does not matter because of abs. 86400000 ms is one day. 36 hours
     * apart gives 1.5, which is true; exactly 24 hours gives 1.0, which is false because the test
     * is strictly greater.
     */
    public static boolean isMoreThanOneDayApart(long longTime1, long longTime2) {
        float numDaysApart = (longTime2 - longTime1) / 86400000f;

        return Math.abs(numDaysApart) > 1;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only and other states count as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free space is checked only when external storage is not mounted, and then only on the
     * internal data directory. With external storage mounted the answer is always true.
     */
    public static boolean hasEnoughStorage() {
        if (!AppUtils.isExternalStorageMounted()) {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Free bytes are block size times available blocks. Example: 4096 × 1000 = 4,096,000,
            // which is below 5,242,880 (5 MB), so the result is false.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            // if we have less than 5MB available, don't try to write
            if (blockSize * availableBlocks < (5 * 1024 * 1024)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the app's current configuration locale for grouping and decimal marks. Any failure
     * falls back to String.valueOf, which uses no grouping.
     */
    public static String formatNumber(double number) {
        String finalQualString = "";
        try {
            NumberFormat formatter;
            Locale currentLocale = AppController.getApp().getResources().getConfiguration().locale;
            formatter = NumberFormat.getInstance(currentLocale);
            finalQualString = formatter.format(number);
        } catch (Exception e) {
            finalQualString = String.valueOf(number);
        }

        return finalQualString;
    }

    /**
     * Fixed UK format: 1234.5678 becomes "1,234.568", since NumberFormat keeps at most three
     * fraction digits by default.
     */
    public static String formatNumberUk(double number) {
        String finalQualString = "";
        try {
            NumberFormat formatter;
            Locale currentLocale = Locale.UK;
            formatter = NumberFormat.getInstance(currentLocale);
            finalQualString = formatter.format(number);
        } catch (Exception e) {
            finalQualString = String.valueOf(number);
        }

        return finalQualString;
    }

    /**
     * Acts only when the focused view is an EditText; other focused views keep both the keyboard
     * and their focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View focusedView = activity.getCurrentFocus();
            if (focusedView != null && focusedView instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                // Clears focus after hiding so the field does not keep its cursor.
                focusedView.clearFocus();
            }
        }
    }

    /**
     * Unlike hideKeyboard, this needs a non-null activity and uses the content root's window
     * token, so it works whatever has focus.
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
    }

    public static void toggleKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED makes a keyboard opened here stay up until it is explicitly hidden or
            // toggled again.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Tokens look like {[name]}. Example: "u={[userid]}&z={[other]}" becomes "u=42&z=" for user
     * 42.
     */
    public static String replacePlaceholders(String text) {
        // Quick exit: null, or text with no "{[", is returned as given, and no device or user
        // lookups happen.
        if (text == null || (!text.contains("{["))) {
            return text;
        }

        // Known tokens must be replaced before the catch-all strip at the end, which would
        // otherwise erase them.
        text = text.replace("{[applicationcode]}", AppConfig.APPLICATION_CODE);
        text = text.replace("{[devicetype]}", "android");
        text = text.replace("{[deviceid]}", DeviceIds2.getDeviceId(AppController.getApp().getApplicationContext()));
        // These two tokens always expand to an empty string.
        text = text.replace("{[deviceimei]}", "");
        text = text.replace("{[deviceidmd5]}", "");

        // Once a placeholder marker is present, the current user must be set, because its id is
        // read unconditionally.
        text = text.replace("{[userid]}", "" + UserService.getCurrentUser().getId());
        // Takes the session from SoapCalls, not from this class's sessionId field.
        text = text.replace("{[sessionid]}", SoapCalls.getSessionId());

        text = text.replace("{[deviceopenid]}", DeviceIds2.getOpenUdid(AppController.getApp().getApplicationContext()));
        text = text.replace("{[deviceopenid]}",
                DeviceIds2.getMacAddress(AppController.getApp().getApplicationContext()));
        text = text.replace("{[deviceodin]}",
                StringUtils.sha1(DeviceIds2.getMacAddress(AppController.getApp().getApplicationContext())));
        text = text.replace("{[devicemacmd5]}",
                StringUtils.md5(DeviceIds2.getMacAddress(AppController.getApp().getApplicationContext())));
        text = text.replace("{[devicemacalpha]}",
                DeviceIds2.getMacAddress(AppController.getApp().getApplicationContext()).replace(":", ""));
        text = text.replace("{[devicemacalphamd5]}", StringUtils.md5(DeviceIds2.getMacAddress(AppController.getApp().getApplicationContext()).replace(":", "")));

        // Remove any remaining placeholders
        text = text.replaceAll("\\{\\[[^\\]]*\\]\\}", "");
        return text;
    }

    /**
     * Keeps the current orientation until unlockOrientation is called.
     */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Hands orientation back to the system default.
     */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The resource string must take one format argument, which is filled with the app name.
     */
    public static String getFormattedString(int resourceId) {
        return AppController.getCtx().getString(resourceId, getAppString(AppConfig.APP_NAME_RES_ID));
    }

    /**
     * The resource string must take three format arguments, all filled with the app name.
     */
    public static String getFormattedStringRepeated(int resourceId) {
        return AppController.getCtx().getString(resourceId, getAppString(AppConfig.APP_NAME_RES_ID), getAppString(AppConfig.APP_NAME_RES_ID), getAppString(AppConfig.APP_NAME_RES_ID));
    }

    /**
     * Only SUCCESS counts; states such as an update being required give false.
     */
    public static boolean isPlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppController.getCtx()) == ConnectionResult.SUCCESS;
    }

    /**
     * Returns a new Point each call, so callers can change it freely.
     */
    public static Point getDisplaySize(Activity context) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        return new Point(size.x, size.y);
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        AppUtils.sessionId = sessionId;
    }

    /**
     * Positions a short toast horizontally centred under its right edge on the view, just below
     * the action bar.
     */
    private static void showToastAboveView(FeatureActivity context, String string, View longClickedView) {
        int[] xy = new int[] { 0, 0 };

        longClickedView.getLocationOnScreen(xy);
        int toastLeft = xy[0];

        Point displaySize = getDisplaySize(context);
        // Toast x offsets count from the right edge because of Gravity.RIGHT. Example: display
        // 1080, view left 900, width 100 gives 1080 − 900 − 50 = 130, so the toast's right edge
        // sits at x 950, the view's centre.
        int x = displaySize.x - toastLeft - (longClickedView.getWidth() / 2);
        // Default vertical offset of 50 dp, used when the theme has no action bar size.
        int y = dpToPx(50);

        TypedValue tv = new TypedValue();
        // When the theme defines actionBarSize, the toast sits just below a bar of that height.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            y = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, x, y);
        toast.show();
    }

    /**
     * Always reports the long click as consumed by returning true, so no further long-click
     * handling runs for that view.
     */
    public static View.OnLongClickListener createLongClickToastListener(final FeatureActivity context, final String string, final View longClickedView) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showToastAboveView(context, string, longClickedView);
                return true;
            }
        };
    }

    /**
     * True when the screen width left after the side menu is larger than the minimum wide-content
     * width.
     */
    public static boolean hasWideContent(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.main_menu_width) > res.getDimensionPixelSize(R.dimen.wide_content_min_width);
    }

    /**
     * Subtracts the menu width only in the wide case; otherwise the full screen width is returned.
     */
    public static int getContentWidth(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        return hasWideContent(context) ? metrics.widthPixels - res.getDimensionPixelSize(R.dimen.main_menu_width) : metrics.widthPixels;
    }

    /**
     * Read from a resource boolean, so the answer follows the resource qualifiers for the current
     * configuration.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isLargeTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isLargeTablet);
    }

    /**
     * Computed from the current display size rather than the configuration; equal sides give
     * ORIENTATION_SQUARE.
     */
    public static int getScreenOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        int orientation;
        if (displaySize.x == displaySize.y) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (displaySize.x < displaySize.y) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * A plain Context, or any non-FeatureActivity, is treated as not the main screen.
     */
    public static boolean shouldShowChatsButton(Context context) {
        // The main screen never shows the chats button. Everywhere else, it follows the
        // chats-menu-button config flag.
        if (!(context instanceof FeatureActivity) || !(((FeatureActivity) context).isMainScreen())) {
            return ServerConfigManager.getCurrentConfig().isChatsMenuButtonEnabled();
        } else {
            return false;
        }
    }

    /**
     * Goes through routeToInterested, so the back stack is cleared and CLEAR_TOP is set before
     * starting.
     */
    public static void openInterestedTab(Context context) {
        Intent intent = new Intent();
        routeToInterested(context, intent);
        context.startActivity(intent);
    }

    public static void openInterestedWithUser(Context context, long userId) {
        Intent intent = new Intent();
        routeToInterested(context, intent);
        // Extra key is "userId", which the openChat and openProfile paths do not use; they use
        // "userID".
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * The create*Intent helpers only fill the intent; the caller decides when to start it.
     */
    public static Intent createMeetPeopleIntent(Context context) {
        Intent intent = new Intent();
        routeToMeetPeople(context, intent);

        return intent;
    }

    public static Intent createBuzzIntent(Context context) {
        Intent intent = new Intent();
        routeToBuzz(context, intent);

        return intent;
    }

    public static Intent createChatsIntent(Context context) {
        Intent intent = new Intent();
        routeToChats(context, intent);
        return intent;
    }

    public static Intent createShakeToChatIntent(Context context) {
        Intent intent = new Intent();
        routeToShakeToChat(context, intent);

        return intent;
    }

    /**
     * The tab route is used only when the main activity is on and the interested-only mode is off.
     * The direct-activity branch skips setTabClass, so it neither clears the back stack nor adds
     * CLEAR_TOP.
     */
    public static void routeToShakeToChat(Context context, Intent intent) {
        if (ServerConfigManager.getCurrentConfig().isMainActivityEnabled() && !InterestedFragment.isInterestedOnly()) {
            setTabClass(context, intent, MainTabs.SHAKE_TO_CHAT);
        } else {
            intent.setClass(context, ShakeToChatActivity.class);
        }
    }

    /**
     * Ignores interested-only mode, since the target is already INTERESTED.
     */
    public static void routeToInterested(Context context, Intent intent) {
        setTabClass(context, intent, MainTabs.INTERESTED);
    }

    /**
     * In interested-only mode every requested tab is replaced by INTERESTED.
     */
    public static void routeToTab(Context context, Intent intent, MainTabs tab) {
        if (InterestedFragment.isInterestedOnly()) {
            tab = MainTabs.INTERESTED;
        }
        setTabClass(context, intent, tab);
    }

    public static void routeToMeetPeople(Context context, Intent intent) {
        setTabClass(context, intent, MainTabs.MEET_PEOPLE);
    }

    public static void routeToBuzz(Context context, Intent intent) {
        setTabClass(context, intent, MainTabs.BUZZ);
    }

    public static void routeToChats(Context context, Intent intent) {
        setTabClass(context, intent, MainTabs.CHATS);
    }

    public static void routeToLive(BaseActivity context, Intent intent) {
        setTabClass(context, intent, MainTabs.LIVE);
    }

    public static void routeToMe(Context context, Intent intent) {
        setTabClass(context, intent, MainTabs.ME);
    }

    /**
     * Mutates the given intent and shared navigation state; the caller still has to start the
     * intent.
     */
    public static void setTabClass(Context context, Intent intent, MainTabs tab) {
        // Clears the shared back stack before each tab navigation, so history kept there is
        // dropped.
        BackStackManager.getInstance().clear();

        // CLEAR_TOP finishes any activities above an existing instance of the target in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // When the main activity is on, one activity hosts every tab and the enum value goes in as
        // the "active_page" extra.
        if (ServerConfigManager.getCurrentConfig().isMainActivityEnabled()) {
            intent.setClass(context, MainActivity.class);
            intent.putExtra("active_page", tab);
        } else {
            switch (tab) {
                case INTERESTED:
                    // The INTERESTED tab has two possible activities, chosen by a second server
                    // flag.
                    if (ServerConfigManager.getCurrentConfig().isHorizontalInterestedEnabled()) {
                        intent.setClass(context, InterestedHorizontalActivity.class);
                    } else {
                        intent.setClass(context, InterestedActivity.class);
                    }
                    break;
                case BUZZ:
                    intent.setClass(context, FlirtBuzz.class);
                    break;
                case MEET_PEOPLE:
                    intent.setClass(context, MeetPeople.class);
                    break;
                case CHATS:
                    intent.setClass(context, Chats.class);
                    break;
                case SHAKE_TO_CHAT:
                    intent.setClass(context, ShakeToChatActivity.class);
                    break;
                case ME:
                    intent.setClass(context, MeActivity.class);
                    break;
            }
        }
    }

    /**
     * The user id is passed as the "userID" extra.
     */
    public static void openChat(long userId, int trackingId, boolean reloadChatEvenIfOldUser, FeatureActivity context) {
        // The side drawer is closed both before and after starting the chat.
        context.closeDrawerIfOpen();

        Intent intent = new Intent(context, Chat.class);
        intent.putExtra("userID", userId);
        intent.putExtra("reloadChatEvenIfOldUser", reloadChatEvenIfOldUser);
        // Tracking id 44 adds a fromChatsMenu flag and 55 adds a fromInterested flag; any other
        // value adds neither.
        if (trackingId == 44) {
            intent.putExtra("fromChatsMenu", true);
        } else if (55 == trackingId) {
            intent.putExtra("fromInterested", true);
        }

        // The mini profile is shown only when the config value is ALWAYS; every other value gives
        // false.
        boolean showChatMiniProfile = ServerConfigManager
                .getCurrentConfig().getChatInboxRequestChatMiniprofile() == ServerConfiguration.ChatInboxRequestChatMiniprofile.ALWAYS;
        intent.putExtra("showMiniProfile", showChatMiniProfile);
        context.startActivity(intent);

        context.closeDrawerIfOpen();
        // The ad request is made after the chat activity has been started.
        BannerAdFeature.requestAd(context);

    }

    /**
     * Logs the current layout as List or Grid, then opens the profile with tracking id 0 and a
     * fromMeetPeople flag.
     */
    public static void openMeetPeopleProfile(FeatureActivity context, long userId) {
        EventLogger.getInstance().logEvent("Meet People - Profile Clicked", new String[] {
            "View Type", MeetPeopleActivityFeature.isWideLayout() ? "List" : "Grid"
        });
        openProfileFrom(context, userId, 0, "fromMeetPeople");
    }

    /**
     * No from flag is added.
     */
    public static void openProfile(Context context, long userId, int trackingId) {
        openProfileFrom(context, userId, trackingId, null);
    }

    /**
     * from, when non-null, is used as a boolean extra key set to true.
     */
    public static void openProfileFrom(Context context, long userId, int trackingId, String from) {
        // Opening one's own id goes straight to MyProfile, and no analytics, ad request or from
        // flag is sent.
        if (UserService.getCurrentUser() != null && UserService.getCurrentUser().getId() == userId) {
            context.startActivity(new Intent(context, MyProfile.class));
        } else {
            // Sends a blocker event when an icebreaker is pending, but the profile still opens.
            if (IcebreakerChecker.isIcebreakerBusy(userId)) {
                AnalyticsJsonBuilder.sendJson("icebreaker.profileview", AnalyticsJsonBuilder.buildBlockerMessage(userId));
            }

            // -1 means no tracking
            if (trackingId != -1) {
                // Builds a device/version payload, then adds source and vieweeid. A JSON failure
                // is only printed, and the event is still sent.
                JSONObject eventMap = AnalyticsJsonBuilder.buildDeviceVersionMessage();
                try {
                    eventMap.put("source", trackingId);
                    eventMap.put("vieweeid", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsJsonBuilder.sendJson("profile.open", eventMap);
            }

            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("userID", userId);
            if (from != null) {
                intent.putExtra(from, true);
            }
            // Here the ad is requested before starting the activity, the opposite order to
            // openChat.
            BannerAdFeature.requestAd(context);
            context.startActivity(intent);

        }
    }

    /**
     * A pending icebreaker diverts to the popup, which carries the action to take afterwards;
     * otherwise the chat opens directly.
     */
    public static void openIcebreakerOrChat(FeatureActivity context, long userId, int trackingId) {
        if (IcebreakerChecker.isIcebreakerBusy(userId)) {
            Intent intent = new Intent(context, IcebreakerPopup.class);
            intent.putExtra("userId", userId);
            // Tells the popup to open the chat once the icebreaker is handled.
            intent.putExtra("icebreaker_next_action", "icebreaker_open_chat");
            context.startActivity(intent);
        } else {
            openChat(userId, trackingId, false, context);
        }
    }

    /**
     * Requests an ad, then starts the meet-people route with a skipAppRestartCheck flag through
     * the activity's tracked start method.
     */
    public static void relaunchToMeetPeople(FeatureActivity context) {
        // setTabClass clears the back stack again inside createMeetPeopleIntent, so it ends up
        // empty either way.
        BackStackManager.getInstance().clear();

        BannerAdFeature.requestAd(context);

        Intent intent = createMeetPeopleIntent(context);
        intent.putExtra("skipAppRestartCheck", true);
        context.startActivityTracked(intent, false);
    }

    /**
     * Passes "clear" as false.
     */
    public static void openMyProfile(Activity activity) {
        activity.startActivity(new Intent(activity, MyProfile.class).putExtra("clear", false));
    }

    /**
     * Returns a filled intent for BuzzDetailedView without starting it.
     */
    public static Intent createBuzzDetailIntent(Context context, String buzzAsJsonString, boolean fromGallery) {
        Intent intent = new Intent();
        setBuzzDetailExtras(context, intent, buzzAsJsonString, fromGallery);
        return intent;
    }

    /**
     * The same string goes under "news" when fromGallery is true and under "news_id" otherwise, so
     * the receiver must check both keys.
     */
    public static void setBuzzDetailExtras(Context context, Intent intent, String buzzAsJsonString, boolean fromGallery) {
        intent.setClass(context, BuzzDetailedView.class);
        if (fromGallery) {
            intent.putExtra("news", buzzAsJsonString);
        } else {
            intent.putExtra("news_id", buzzAsJsonString);
        }
    }

    /**
     * The analytics event is sent before the match screen starts.
     */
    public static void openInterestedMatch(Context context, long userId) {
        AnalyticsJsonBuilder.sendUserEvent("interested.match_screen.show", userId);
        Intent intent = new Intent(context, InterestedMatch.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * Null or empty links are ignored. Unlike openUrl, there is no placeholder expansion and no
     * exception handling, so a link that no activity can handle throws to the caller.
     */
    public static void openViewIntent(Context context, String link) {
        if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
        }
    }
}
