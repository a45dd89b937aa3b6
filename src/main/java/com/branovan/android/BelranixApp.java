/*
 * Keeps process-wide state in static fields that any code can reach: a cache of users by id, the
 * context used for standalone dialogs, login, message and visibility flags, and the feature list.
 * The platform constructs the object, which sets the singleton that getApp and getCtx read. It
 * then calls onCreate, which sets up logging, memory-trim callbacks, default thumbnail bitmaps,
 * install and upgrade detection, the pause timer and a first-run flag. cleanData resets the caches
 * when another user logs in, and trackPause and trackResume use a 20-second timer to tell a brief
 * pause from the app being closed.
 */
package com.branovan.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.IQzone.postitial.Postitial;
import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.Belranix;
import com.belranix.android.activities.winkbomb.WinkBomb;
import com.belranix.android.services.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.bd;
import unnamed.ck;
import unnamed.fe;
import unnamed.fp;
import unnamed.fs;
import unnamed.gh;
import unnamed.ia;
import unnamed.j;
import unnamed.jr;
import unnamed.ju;
import unnamed.jv;
import unnamed.jw;
import unnamed.kn;
import unnamed.kt;
import unnamed.ky;
import unnamed.la;
import unnamed.ld;
import unnamed.lm;
import unnamed.ls;
import unnamed.lx;
import unnamed.ly;
import unnamed.lz;
import unnamed.ma;
import unnamed.mb;
import unnamed.md;
import unnamed.mq;
import unnamed.nu;

/**
 * This applications class is only meant for storing global data and not for
 * specific Activity or Views logic.
 */
public class BelranixApp extends Application {

    /**
     * Key and file name of the preferences that record whether onCreate has run before; see
     * isFirstTimeRunning.
     */
    private static final String FIRST_TIME_SHARE_PREFS_PARAM = "firstTime";

    private static final String FIRST_TIME_SHARE_PREFS = "firstTimeSharedPrefs";

    /**
     * These are decoded once in onCreate and are null until then.
     */
    public static Bitmap bitmapDefaultFemale;
    public static Bitmap bitmapDefaultMale;
    public static Bitmap bitmapDefaultUnknown;

    /**
     * Set by the constructor, so before the Application object exists getApp returns null and
     * getCtx throws.
     */
    private static BelranixApp theApp;
    /**
     * Hashtable rejects null keys and values, which addUser avoids by skipping null users; users
     * with id 0 are skipped as well.
     */
    private static Hashtable<Long, gh> users = new Hashtable<Long, gh>();
    private static Uri inviteUrl;
    /**
     * Created in onCreate; trackPause needs it to exist.
     */
    private static Timer timer; // for check the pause of the app
    public static boolean shouldRefreshProfile = false;
    public static boolean wentToBackground = false;
    public static boolean isFlurryInitialized = false;
    public static int pendingFriendsCount = -1;

    /**
     * Delay in milliseconds, 20 seconds, between trackPause and onClose.
     */
    private final static long CLOSE_DETECT_TIME = 20000;

    /**
     * The most recent task from trackPause; trackResume cancels it to tell a short pause from a
     * close.
     */
    private static TimerTask closeTimerTask;

    /**
     * This method is to use a context sent, only if there is not an active
     * context to use in the static views.
     */
    public static Context getActiveContextForStaticViews(
            Context contextForStaticDialogs) {
        // The first context given is kept. This method replaces it only once its activity is finishing.
        if (activeContextForStaticViews == null
                || (activeContextForStaticViews instanceof Activity
                        && ((Activity) activeContextForStaticViews).isFinishing()))
            activeContextForStaticViews = contextForStaticDialogs;
        // Callers get their own context back only when it was just stored; otherwise the kept
        // context is returned, which may differ from the argument.
        return activeContextForStaticViews;
    }

    /**
     * This will set the active context for future std views and dialogs being
     * generated, ONLY if no one was setup before. It will not override anyone.
     */
    public static void setActiveContextForStaticViewsIfNotSet(
            Context contextForStaticDialogs) {
        // Unlike getActiveContextForStaticViews, this never replaces a context whose activity is
        // finishing.
        if (activeContextForStaticViews == null)
            activeContextForStaticViews = contextForStaticDialogs;
    }

    private static Context activeContextForStaticViews = null;

    public static BelranixApp getApp() {
        return theApp;
    }

    private static List<fs> features = new ArrayList<fs>();

    private static boolean isLoggedIn = false;

    public BelranixApp() {
        theApp = this;
    }

    public static gh getUser(long id) {
        gh user = users.get(id);
        // A miss in memory falls back to ly.a().a(id, false); that result is returned but not put
        // into users, so the next call looks it up again.
        if (user == null) {
            user = ly.a()
                    .a(id, false);
        }

        return user;
    }

    public static Collection<gh> getUsers() {
        return users.values();
    }

    public static void addUser(gh user, boolean forceReplace) {
        if (user == null || user.getId() == 0)
            return;

        // forceReplace or an unknown id stores the given object; otherwise the cached object takes
        // in the new data through updateUser, so references held elsewhere stay current. For
        // example, with user 5 cached and forceReplace false, the cached user 5 is updated and the
        // argument is not stored.
        if (forceReplace || !users.containsKey(user.getId()))
            users.put(user.getId(), user);
        else
        {
            // The key was found just above, so getUser normally returns the map entry here rather
            // than taking its fallback.
            gh userInMem = getUser(user.getId());
            if(userInMem != null)
                userInMem.updateUser(user);
        }
    }

    public static Uri getInviteUrl() {
        return inviteUrl;
    }

    public static void setInviteUrl(Uri inviteUrl) {
        BelranixApp.inviteUrl = inviteUrl;
    }

    private static ia lastLiveNotification;

    public static void setLastLiveNotification(
            ia lastLiveNotification) {
        BelranixApp.lastLiveNotification = lastLiveNotification;
    }

    public static ia getLastLiveNotification() {
        return lastLiveNotification;
    }

    public static void clearUsers() {
        users.clear();
    }


    /**
     * Clears all Data that will be accessed, as a new user is logging in.
     * Don't forget to add new classes here
     */
    public static void cleanData() {
        // CachedStuff
        users.clear();
        ly.a().c();
        // Sets the flirts flag back to true so the next shouldReloadFlirts check asks for a
        // reload.
        setShouldReloadFlirts(true);
        lm.b();
        ck.c();
        ck.d();
        fe.b();
        fe.c();
        WinkBomb.d();
        lz.b();
        ma.c(true);
        Contacts.e();

        // Managers & Repos
        nu.a().b();
        bd.e();
        // getCtx goes through the singleton, so cleanData can only run after the constructor has
        // set theApp.
        jw.a(getCtx()).a();
        kt.c();
        ky.b();
        lx.a().c();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {

        super.onCreate();

        ju.a(this);

        la.a("skoutids", "android: " + jr.g()
                + " mac: " + jr.d(this)
                + " openid:" + jr.k());

        // ComponentCallbacks2 and its trim levels exist from API 14, so the callbacks are
        // registered only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerComponentCallbacks(new ComponentCallbacks2() {

                @Override
                public void onConfigurationChanged(Configuration newConfig) {

                }

                @Override
                public void onLowMemory() {
                    // Low memory gets the same call as the background trim level below.
                    kn.a().a(true, null);
                }

                @Override
                public void onTrimMemory(int level) {
                    la.a("skoutcommon",
                            "onTrimMemory() level " + level);
                    // With the platform's levels, 60 (MODERATE) and 80 (COMPLETE) take the first
                    // branch, 40 (BACKGROUND) the second, and 5 to 20, such as RUNNING_LOW or
                    // UI_HIDDEN, take neither.
                    if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                        // run aggressive memory cleaning
                        kn.a().b();
                    } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                        // run less extensive memory cleaning
                        kn.a().a(true, null);
                    }
                }

            });

        }
        // Decoded once and shared through the static fields, so every later reader gets these same
        // Bitmap objects.
        BelranixApp.bitmapDefaultMale = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.default_male_tn65);
        BelranixApp.bitmapDefaultFemale = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.default_female_tn65);
        BelranixApp.bitmapDefaultUnknown = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.default_unknown_tn65);


        mq.a().a(this);
        jv.a()
                .a(getApplicationContext());

        triggerEventForInstallOrUpgrade();

        // trackPause schedules on this timer, so it must not be called before onCreate.
        timer = new Timer();

        // Postitial is initialized only when all three conditions hold, including UserService.a()
        // being above 0.
        if (ld.d()
                .ak() && jr.l()
                && UserService.a() > 0)
        {
            Postitial.initialize(this);
        }

        // isFirstTimeRunning is read before the flag is stored, so md.a gets false on the very
        // first launch and true on every later one.
        md.a(getApplicationContext(), !this.isFirstTimeRunning());
        this.setFirstTimeRunning(false);
    }

    /**
     * A missing key reads as true, which is the state after install or after the app's data is
     * cleared.
     */
    private boolean isFirstTimeRunning() {

        SharedPreferences sp = BelranixApp.getCtx().getSharedPreferences(
                FIRST_TIME_SHARE_PREFS, Context.MODE_PRIVATE);

        return sp.getBoolean(FIRST_TIME_SHARE_PREFS_PARAM,
                true);

    }

    private void setFirstTimeRunning(boolean firstTime) {

        SharedPreferences settings = BelranixApp.getCtx()
                .getSharedPreferences(FIRST_TIME_SHARE_PREFS,
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(FIRST_TIME_SHARE_PREFS_PARAM,
                false);

        // commit writes synchronously, so the flag is on disk before onCreate continues.
        editor.commit();

    }

    /**
     * Compares the installed versionCode with the one saved last time. Saved 41 and installed 42
     * calls onUpgrade; saved 42 and installed 42 calls neither hook; no saved value, read as -2,
     * calls onNewInstall. The current code is saved in every case.
     */
    private void triggerEventForInstallOrUpgrade() {

        // get versionCode for comparison
        int versionCode = -1;
        try {
            // If the lookup fails the code stays -1 and is still saved, so the next successful
            // lookup counts as an upgrade.
            versionCode = getPackageManager().getPackageInfo(
                    fp.b_3,
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // get stored versionCode from storage
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences(fp.b_3,
                        0);
        int oldVersionCode = prefs.getInt("versionCode",
                -2);

        if (oldVersionCode == -2) {
            // we haven't run before
            onNewInstall();
        } else if (oldVersionCode < versionCode) {
            onUpgrade();
        }
        prefs.edit()
                .putInt("versionCode",
                        versionCode)
                .commit();
    }

    private void onUpgrade() {
    }

    private void onNewInstall() {
    }

    @Override
    public void onTerminate() {

        super.onTerminate();

    }

    /**
     * Returns the static list itself, so changes made by one caller are seen by all.
     */
    public static List<fs> getFeatures() {

        return features;
    }

    public static void clearFeatures() {
        features.clear();
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        BelranixApp.isLoggedIn = isLoggedIn;
    }

    public static boolean isLoggedIn() {
        return isLoggedIn;
    }

    // should we get new messages.
    private static boolean shouldGetNewMessages = true;

    /**
     * clearUserMessages also sets this flag back to true.
     */
    public static void resetGettingNewMessages() {
        shouldGetNewMessages = true;
    }

    public static void markNewMessagesGotten() {
        shouldGetNewMessages = false;
    }

    public static boolean shouldGetNewMessages() {
        return shouldGetNewMessages;
    }

    // should we reload flirts
    private static boolean shouldReloadFlirts = true;

    public static boolean shouldReloadFlirts() {
        return shouldReloadFlirts;
    }

    public static void setShouldReloadFlirts(boolean shouldReloadFlirts) {
        BelranixApp.shouldReloadFlirts = shouldReloadFlirts;
    }

    // if the birthday is editable
    private static boolean isBirthdayEditable = true;

    public static boolean isBirthdayEditable() {
        return isBirthdayEditable;
    }

    public static void setBirthdayEditable(boolean isBirthdayEditable) {
        BelranixApp.isBirthdayEditable = isBirthdayEditable;
    }

    // is application visible?
    private static boolean isApplicationVisible;

    public static boolean isApplicationVisible() {
        return isApplicationVisible;
    }

    public static void setApplicationVisible(boolean isApplicationVisible) {
        BelranixApp.isApplicationVisible = isApplicationVisible;
    }

    // is C2DM notification received
    private static boolean isC2DMNotificationReceived;

    public static boolean isC2DMNotificationReceived() {
        return isC2DMNotificationReceived;
    }

    public static void setC2DMNotificationReceived(
            boolean isC2DMNotificationReceived) {
        BelranixApp.isC2DMNotificationReceived = isC2DMNotificationReceived;
    }

    public static boolean showMyFriendsAfterStart = false;

    /**
     * Goes through the singleton, so it fails if the constructor has not yet run.
     */
    public static Context getCtx() {
        return getApp().getApplicationContext();
    }

    /**
     * Restarts the app from the Belranix activity and closes the given one.
     *
     * @param context the activity to close
     */
    public static void restartApp(j context) {

        la.a("skoutlogin",
                "restarting the app!!!");
        Intent Startskout = new Intent(context, Belranix.class);
        // CLEAR_TASK together with NEW_TASK removes every activity already in the task before
        // Belranix starts, so no old screens stay on the back stack.
        Startskout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        ls.b()
                .c();

        // The launch goes through context.a with false, and only then is the given activity
        // finished.
        context.a(Startskout, false);
        context.finish();
    }

    /**
     * Clears all the previous messages that were received and cached. Need to
     * do this to reload chat messages
     */
    public static void clearUserMessages() {

        for (gh user : users.values()) {
            // Each cached user's last message is set to null before the message cache itself is
            // cleared below.
            user.setLastMessage(null);
        }
        // the message cache is cleared while holding the app's monitor
        synchronized (BelranixApp.getApp()) {
            ly.a()
                    .c();
            // Setting the flag after the cache is cleared makes the next shouldGetNewMessages
            // check return true.
            shouldGetNewMessages = true;
        }

    }

    public static void trackPause() {
        // A new task is made on each call because a TimerTask cannot be scheduled again once it
        // has run or been cancelled.
        closeTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, not on the main thread.
                BelranixApp.onClose();
            }

        };
        BelranixApp.timer.schedule(closeTimerTask,
                CLOSE_DETECT_TIME);
    }

    public static void trackResume() {
        // cancel returns true only when the pending close has not run yet. Resuming 5 seconds
        // after a pause cancels it and skips onOpen; resuming 30 seconds after, the close has
        // already run, cancel returns false and onOpen runs. With no pause tracked yet, or a task
        // already cancelled, onOpen runs as well.
        if (closeTimerTask == null || !closeTimerTask.cancel()) {
            BelranixApp.onOpen();
        }
    }

    private static void onOpen() {
        la.d("belranix",
                "BelranixApp.onOpen");
        // mb.h() runs only when trackResume decides the app reopened after a close, or on a resume
        // with no pending close.
        mb.h();

    }

    private static void onClose() {
        la.d("belranix",
                "BelranixApp.onClose");
    }

}
