/*
 * Boots the process and holds app-wide static state that other code reads and sets directly.
 * onCreate first registers this instance with AppContext, since getApp and getCtx depend on it,
 * then wires REST and image loading, starts the third-party SDKs outside Robolectric runs, starts
 * billing setup and registers memory trimming. cleanData wipes the caches and stored preferences
 * that hold user data. Feature plans are kept in memory and serialized to a private file.
 * trackPause and trackResume use a delayed timer task to tell a short pause from a close, and
 * checkPurchases throttles background purchase restores once billing setup has succeeded.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.mopub.common.MopubErrorReporter;
import com.belranix.android.BaseConstants;
import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.Popularity;
import com.belranix.android.activities.ShareBelranixID;
import com.belranix.android.activities.Belranix;
import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.utils.backstackmanager.BackStackManager;
import com.branovan.android.R;
import com.squareup.leakcanary.LeakCanary;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * The main entry point for the application
 *
 *
 *
 */
public class AppController extends MultiDexApplication implements
        BillingHelper.IabSetupResultListener {

    public static Picture registrationCachePicture = null;

    private static Uri inviteUrl;
    private static ActionableNotification lastLiveNotification;

    public static LinkedList<Integer[]> memoryFlood = null;

    public static int pendingFriendsCount = -1;

    /**
     * Held statically so ads can use a context that outlives its caller;
     * updateStaticAdsContextIfNeeded replaces it once it is no longer a live BaseActivity.
     */
    private static Context staticAdsContext = null;

    public static BillingHelper billingHelper;
    public static boolean billingAvailable = false;
    public static boolean isCheckingPurchases = false;
    public static boolean showReloadFlirts = false;

    public static Bitmap bitmapDefaultMale;
    public static Bitmap bitmapDefaultFemale;
    public static Bitmap bitmapDefaultUnknown;

    private static boolean isLoggedIn = false;
    /**
     * Starts true so the first check fetches messages; markNewMessagesGotten clears it, and
     * resetGettingNewMessages or clearUserMessages set it again.
     */
    private static boolean shouldGetNewMessages = true;
    private static boolean shouldReloadFlirts = true;
    private static boolean birthdayEditable = true;

    /**
     * Null means not loaded; getFeaturePlans then reads the FEATURE_PLANS file, and cleanData sets
     * it back to null after deleting that file.
     */
    private static List<FeaturePlan> featurePlans;
    private static final String FEATURE_PLANS = "feature_plans";

    private static boolean isApplicationVisible;
    private static boolean isC2DMNotificationReceived;

    /**
     * Shared by every trackPause call; created in onCreate and recreated lazily if still null.
     * closeTimerTask is the latest scheduled close check, which trackResume tries to cancel.
     */
    private static Timer timer;
    private static TimerTask closeTimerTask;
    private static final long CLOSE_DETECT_TIME = 20 * 1000; // 20 sec

    public static boolean showMyFriendsAfterStart = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files while the base context is attached, before onCreate runs
        // code that may need classes from them.
        MultiDex.install(this);
    }

    /**
     * Replaces the stored context when none is stored, when the stored one is finishing or not yet
     * created, or when a MeetPeople activity arrives and the stored one is not MeetPeople.
     * Example: with a valid MeetPeople stored, passing any other activity leaves MeetPeople in
     * place.
     */
    public static void updateStaticAdsContextIfNeeded(Context context) {
        if (staticAdsContext == null || !isStaticAdsContextValid() ||
                (!(staticAdsContext instanceof MeetPeople) && (context instanceof MeetPeople)) ) {
            staticAdsContext = context;
        }
    }

    public static Context getStaticAdsContext() {
        return staticAdsContext;
    }

    /**
     * Any context that is not a BaseActivity counts as invalid, so a plain application context is
     * always replaced on the next update.
     */
    private static boolean isStaticAdsContextValid() {
        return staticAdsContext != null &&
                (staticAdsContext instanceof BaseActivity) &&
                !((Activity) staticAdsContext).isFinishing() &&
                ((BaseActivity) staticAdsContext).isCreated();
    }

    /**
     * Only valid after onCreate has called AppContext.setApplication; before that the cast result
     * depends on what AppContext holds.
     */
    @NonNull
    public static AppController getApp() {
        return (AppController) AppContext.getApplication();
    }

    @Deprecated
    public static User getUser(long id) {
        return UserCache.getInstance().getUser(id);
    }

    @Deprecated
    public static void addUser(User user, boolean shouldUseUserPropertiesCache) {
        UserCache.getInstance().putUser(user, shouldUseUserPropertiesCache);
    }

    public static Uri getInviteUrl() {
        return inviteUrl;
    }

    public static void setInviteUrl(Uri inviteUrl) {
        AppController.inviteUrl = inviteUrl;
    }


    public static void setLastLiveNotification(ActionableNotification liveNotification) {
        lastLiveNotification = liveNotification;
    }

    public static ActionableNotification getLastLiveNotification() {
        return lastLiveNotification;
    }

    public static void clearUsers() {
        UserCache.getInstance().clear();
    }

    /**
     * Resets every user-specific cache, flag and stored preference the app keeps, so the next
     * session starts empty.
     */
    public static void cleanData() {
        UserCache.getInstance().clear();
        MessagesCache.getInstance().clearAll();
        setShouldReloadFlirts(true);
        FavoritePromptCache.clearAll();
        ProgressCache.reset();
        ChatRequestsCache.getInstance().clear();
        UserListCache.getInstance().clear();

        ProgressCache.resetAll();

        ServerConfigManager.getInstance().setMapLoaded(false);
        ServerConfigManager.getInstance().setUpdated(false);

        NewsCache.clear();
        NotificationCache.reset(true);

        Contacts.markStale();
        NotificationActionListener.clearCachedUsers();

        ResumeViewStore.getInstance(getCtx()).clear();

        DarwinChallengeManager.destroy();

        NagTimer.clearStartTime();
        ProfilePicNag.reset();
        AdConfigManager.getInstance().reset();

        GalleryState.getInstance().clearRecent();

        registrationCachePicture = null;

        featurePlans = null;
        // After this, getFeaturePlans rereads a missing file, gets FileNotFoundException and
        // returns an empty list.
        getApp().deleteFile(FEATURE_PLANS);

        ShareBelranixID.clearPreferences(getCtx());
        PremiumUtils.clearPremiumPrefs();
        AdConfig.clearState(getCtx());

        Popularity.publishData(getApp().getApplicationContext(), null);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {

        super.onCreate();

        // Must come first: readFeaturePlans and the other getApp callers below need this instance
        // registered.
        AppContext.setApplication(this);

        RestCalls.setRestClient(new RestCallFactoryImpl());
        ImageViewLoaderRegistry.setLoaderProvider(new ImageViewLoaderProvider() {
            @Override
            public ImageViewLoader getLoader() {
                return new ImageLoader(true);
            }
        });

        BaseConstants.setServers(AppConfig.appNameRes);

        // The Facebook, AppLovin and Flurry SDKs are skipped under Robolectric so unit tests run
        // without them.
        if (!BaseConstants.isRobolectric) {
            FacebookSdk.sdkInitialize(this);
            EventLogger.getInstance().activateFacebookApp(this);
        }

        LeakCanary.install(this);

        LocationCache.getInstance().refreshAsync(getApplicationContext());

        if(!BaseConstants.isRobolectric) {
            AppLovinSdk.initializeSdk(this);
        }

        DebugLog.debugEnabled = false;
        DebugLog.logVerbose("appids", "android: " + DeviceIds2.getAndroidId() + " mac: " + DeviceIds2.getMacAddressNullSafe(this) + " openid:" + DeviceIds2.getOpenUdid(this));

        readFeaturePlans();

        billingHelper = new BillingHelper(this, AppConfig.storeUrl);
        // Passes this as the setup listener; onIabSetupFinished sets billingAvailable, and until
        // then checkPurchases returns without doing anything.
        billingHelper.startSetup(this);

        registerComponentCallbacks(new ComponentCallbacks2() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) { }

            @Override
            public void onLowMemory() {
                ImageCache.getInstance().reduceCache(true, null);
            }

            @Override
            public void onTrimMemory(int level) {
                DebugLog.logVerbose("appcommon", "onTrimMemory() level " + level);
                // Levels at or above moderate drop the whole image cache; levels from background
                // up to moderate only shrink it.
                if (level >= TRIM_MEMORY_MODERATE) {
                    // full trim
                    ImageCache.getInstance().clear();
                }
                else if (level >= TRIM_MEMORY_BACKGROUND) {
                    // partial trim
                    ImageCache.getInstance().reduceCache(true, null);
                }
            }

        });

        // Decoded once and shared as static bitmaps, so callers reuse them instead of decoding per
        // view.
        bitmapDefaultMale = ImageUtils.decodeResource(getResources(), R.drawable.default_male_tn65);
        bitmapDefaultFemale = ImageUtils.decodeResource(getResources(), R.drawable.default_female_tn65);
        bitmapDefaultUnknown = ImageUtils.decodeResource(getResources(), R.drawable.default_unknown_tn65);

        RateDialogCounter.getInstance().initCounter(getApplicationContext());

        // Runs on every start, and stores the current version code each time.
        triggerEventForInstallOrUpgrade();

        CrashReporter.init(this);

        timer = new Timer();

        AdIdStore.getInstance().startFetch();

        if(!BaseConstants.isRobolectric) {

            FlurryAgent.setLogEnabled(false);
            FlurryAgent.setLogLevel(Log.VERBOSE);
            FlurryAgent.addOrigin("Flurry_Mopub_Android", "5.1.0.r1");
            FlurryAgent.setContinueSessionMillis(5 * 60 * 1000);
            FlurryAgent.init(getApplicationContext(), AppConfig.flurryApiKey);

        }

        // Initialize the MoPub error handler
        MopubErrorReporter.setReporter(new CrashReporter.MopubCrashReporter());

        QuantcastStarter.start(this);
    }

    private void triggerEventForInstallOrUpgrade() {
        // -1 marks a failed package lookup and differs from the -2 preference default, so a lookup
        // failure is never taken for a new install.
        int currentVersionCode = -1;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(AppConfig.packageName, 0);
            currentVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppConfig.packageName, 0);
        int prevVersionCode = prefs.getInt("versionCode", -2);

        // Example: stored 430, current 440 runs onUpgrade(430, 440); stored 440, current 440 does
        // nothing. If the lookup failed, -1 is stored, and the next successful start sees -1 as an
        // older version and runs onUpgrade.
        if (prevVersionCode == -2) {

            onNewInstall();

        } else if (prevVersionCode < currentVersionCode) {

            onUpgrade(prevVersionCode, currentVersionCode);

        }

        prefs.edit().putInt("versionCode", currentVersionCode).apply();
    }

    private void onUpgrade(int prev, int current) {
        // Only upgrades from a version code below 435 set this side-menu preference.
        if (prev < 435) {
            getSharedPreferences("SideMenuPrefs", 0).edit().putBoolean(" menu_educate_valid_version", true).apply();
        }
    }

    private void onNewInstall() {
        // nothing here for now
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static List<FeaturePlan> getFeaturePlans() {
        if (featurePlans == null) {
            readFeaturePlans();
        }

        return featurePlans;
    }

    /**
     * Refills the existing list rather than replacing it, so a list already handed out by
     * getFeaturePlans sees the new plans; the whole list is then written to disk.
     */
    public static void setFeaturePlans(List<FeaturePlan> plans) {
        if (featurePlans == null) {
            featurePlans = new ArrayList<FeaturePlan>();
        }

        featurePlans.clear();
        featurePlans.addAll(plans);
        saveFeaturePlans();
    }

    private static void readFeaturePlans() {
        // Starts from an empty list, so any read error still leaves a non-null list holding the
        // plans read so far.
        featurePlans = new ArrayList<FeaturePlan>();

        FileInputStream fis = null;
        try {
            fis = getApp().openFileInput(FEATURE_PLANS);
            ObjectInput input = new ObjectInputStream(fis);
            FeaturePlan plan;
            // The file has no end marker; reading ends when the stream runs out and
            // ObjectInputStream throws EOFException, which is caught as an IOException.
            while ((plan = (FeaturePlan) input.readObject()) != null) {
                featurePlans.add(plan);
            }
        } catch (FileNotFoundException e) {
            // ignore
        } catch (ClassNotFoundException | IOException | IllegalStateException e) {
            e.printStackTrace();
        } finally {
            NetworkHelper.closeQuietly(fis);
        }
    }

    private static void saveFeaturePlans() {
        FileOutputStream fos = null;
        try {
            // Overwrites the file with the whole current list each time, one serialized object per
            // plan, in list order.
            fos = getApp().openFileOutput(FEATURE_PLANS, Context.MODE_PRIVATE);
            ObjectOutput output = new ObjectOutputStream(fos);
            for (FeaturePlan plan : featurePlans) {
                output.writeObject(plan);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            NetworkHelper.closeQuietly(fos);
        }
    }

    public static void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public static boolean isLoggedIn() {
        return isLoggedIn;
    }

    public static void resetGettingNewMessages() {
        shouldGetNewMessages = true;
    }

    public static void markNewMessagesGotten() {
        shouldGetNewMessages = false;
    }

    public static boolean shouldGetNewMessages() {
        return shouldGetNewMessages;
    }

    public static boolean shouldReloadFlirts() {
        return shouldReloadFlirts;
    }

    public static void setShouldReloadFlirts(boolean shouldReloadFlirts) {
        AppController.shouldReloadFlirts = shouldReloadFlirts;
    }

    public static void setBirthdayEditable(boolean birthdayEditable) {
        AppController.birthdayEditable = birthdayEditable;
    }

    public static boolean isApplicationVisible() {
        return isApplicationVisible;
    }

    public static void setApplicationVisible(boolean isApplicationVisible) {
        AppController.isApplicationVisible = isApplicationVisible;
    }

    public static void setC2DMNotificationReceived(boolean isC2DMNotificationReceived) {
        AppController.isC2DMNotificationReceived = isC2DMNotificationReceived;
    }

    @NonNull
    public static Context getCtx() {
        return getApp().getApplicationContext();
    }


    /**
     * Clears the back stack before starting the Belranix activity, then finishes the calling
     * activity.
     */
    public static void restartApp(GenericActivity context) {
        DebugLog.logVerbose("applogin", "restarting the app!!!");
        Intent i = new Intent(context, Belranix.class);
        BackStackManager.getInstance().clear();
        context.startActivityTracked(i, false);
        context.finish();
    }

    public static void clearUserMessages() {
        // Drops each cached user's last message, then clears the message cache and requests a
        // fresh fetch under the class lock.
        for (User user : UserCache.getInstance().getAllUsers()) {
            user.setLastMessage(null);
        }
        synchronized (AppController.class) {
            MessagesCache.getInstance().clearAll();
            shouldGetNewMessages = true;
        }
    }

    /**
     * Schedules onClose to run after CLOSE_DETECT_TIME unless trackResume cancels it first.
     */
    public static void trackPause() {

        closeTimerTask = new TimerTask() {
            @Override
            public void run() {
                onClose();
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(closeTimerTask, CLOSE_DETECT_TIME);

    }

    public static void trackResume() {

        // Example: resuming 5 seconds after a pause cancels the task, so onOpen is skipped;
        // resuming after 30 seconds finds the task already run, cancel returns false and onOpen
        // tracks a new launch. The first resume, with no task yet, also counts as a launch.
        if (closeTimerTask == null || !closeTimerTask.cancel()) { // if we can't stop timer, onClose must have already hit
            onOpen();
        }

    }

    private static void onOpen() {
        DebugLog.logDebug("app", "App.onOpen");

        AnalyticsJsonBuilder.trackLaunch();

    }

    private static void onClose() {

        DebugLog.logDebug("app", "App.onClose");
        DebugLog.logDebug("appimagetaking", "App.onClose");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    @TargetApi(14)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onIabSetupFinished(PurchaseResult response) {
        // Billing counts as available only when setup reported success.
        billingAvailable = response.isSuccess();
    }

    public static void checkPurchases() {

        // Skips while a restore is running or billing is unavailable.
        if (isCheckingPurchases || !billingAvailable) {
            return;
        }
        SharedPreferences prefs = getApp().getSharedPreferences("BILLING_PREFS", Context.MODE_PRIVATE);

        long lastCheckedTime = prefs.getLong("last_purchase_check_time", 0);
        long now = System.currentTimeMillis();
        // Seconds since the last check; the default 0 makes the first check always due. Example:
        // last check at 400,000 ms, now 1,000,000 ms gives 600 s, which runs only if the server
        // interval is 600 or less.
        long delta = (now - lastCheckedTime) / 1000;

        long purchaseCheckInterval = ServerConfigManager.getInstance().getConfig().getPurchaseCheckInterval();

        if (delta >= purchaseCheckInterval) {

            // The time is saved before the restore starts, so a failed restore still waits a full
            // interval before the next try.
            prefs.edit().putLong("last_purchase_check_time", now).apply();

            isCheckingPurchases = true;

            // Uses the application context with a background restore, so no progress dialog is
            // shown; only onRestoreFinished clears isCheckingPurchases.
            PurchaseFlow purchaseFlow = new PurchaseFlow(getApp(), billingHelper, new PurchaseFlow.PurchaseCallbacks() {

                @Override
                public void onPurchaseFinished() { }

                @Override
                public void onRestoreFinished() {
                    isCheckingPurchases = false;

                }

                @Override
                public void onPurchaseFailed() { }

            });

            purchaseFlow.restorePurchases(true);

        }
    }

    public static boolean isShouldReloadFlirts() {
        return shouldReloadFlirts;
    }

    public static void setShowReloadFlirst(boolean showReloadFlirts) {
        AppController.showReloadFlirts = showReloadFlirts;
    }
}
