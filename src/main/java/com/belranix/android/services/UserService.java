/*
 * Static helpers and an intent service for the signed-in user. They cache the user's name in
 * preferences, load the profile from the server, load feature plans, and supply avatar bitmaps.
 * The service reads the "operation" extra: 1 loads the profile and 3 loads feature plans. The
 * profile load is guarded by the static profileLoaded flag, so it runs once until clearUpdateFlag,
 * refreshCurrentUser, a successful updateUserProfile or clearCurrentUser resets the flag. The
 * outcome is broadcast as a refreshed or refresh-failed intent. runWhenUserLoaded listens for
 * those broadcasts to defer work until the user is loaded.
 */
package com.belranix.android.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belranix.android.activities.Popularity;
import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.BodyType;
import com.belranix.android.connector.enums.Interests;
import com.belranix.android.connector.enums.LookingFor;
import com.belranix.android.utils.FeaturePlansEnum;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.AppController;
import unnamed.ProfileStats;
import unnamed.SoapCalls;
import unnamed.ProfileStatsSource;
import unnamed.ProfileApi;
import unnamed.AppUtils;
import unnamed.ImageCache;
import unnamed.CurrentUser;
import unnamed.DebugLog;
import unnamed.SearchPrefs;
import unnamed.PrefsHelper;
import unnamed.FavoritePromptCache;
import unnamed.FavoriteStatusCache;
import unnamed.ImageUtils;

public class UserService extends IntentService {
	/**
	 * Reads preferences at most once, until setCachedUsername replaces the value. When the session
	 * is not valid it caches "" and reads nothing.
	 */
	public static String getCachedUsername() {
		if (!usernameLoaded) {
			if(LoginManager.isSessionValid()) {
				cachedUsername = readStoredUsername();
			} else {
				cachedUsername = "";
			}
			usernameLoaded = true;
		}

		return cachedUsername;
	}

    /**
     * Another name of getCurrentUserId: returns the current user's id.
     */
    public static long getCacheAge() {
        return CurrentUser.getUserId();
    }

	public static long getCurrentUserId() {
		return CurrentUser.getUserId();
	}

	public static void setCurrentUserId(long userId) {
		CurrentUser.setUserId(userId);
	}

	private static String readStoredUsername() {
		return PrefsHelper.getString("USERIDPREFS", "username", null);
	}

	private static void storeUsername(String username) {
		PrefsHelper.putString("USERIDPREFS", "username", username);
	}

	/**
	 * Writes to preferences only when the value changes. Null to null writes nothing, and "a" to
	 * "a" writes nothing. Passing null over a non-null name writes null.
	 */
	private static void setCachedUsername(String username) {
		if (cachedUsername == null) {
			if (username != null) {
				storeUsername(username);
			}
		} else if (!cachedUsername.equals(username)) {
			storeUsername(username);
		}
		usernameLoaded = true;
		cachedUsername = username;
	}
	public static boolean isCurrentUserLoaded() {
        return CurrentUser.isUserLoaded();
	}

	public static User getCurrentUser() {
        return CurrentUser.getUser();
	}

	/**
	 * Makes the profile request on the calling thread. When profileLoaded is true it returns at
	 * once without contacting the server.
	 */
	public static void updateCurrentUserProfile() {
		if (!profileLoaded) {
			DebugLog.logVerbose("skoutsoapshort", "GCReadUser from UserService gupdateCurrentUserProfileInfo");
			User currentUser = ProfileApi.getMyProfile();
			if (currentUser == null) {
				// The flag stays false, so the next call tries again.
				AppController.getApp().getApplicationContext().sendBroadcast(new Intent("com.belranix.android.CURRENT_USER_REFRESH_FAILED"));
			} else {
				// save user filter preferences
				SearchPrefs.saveUserFilters(currentUser, AppController.getApp().getApplicationContext());
				if(currentUser.getPictureUrl() != null)
				    prefetchPicture(currentUser.getPictureUrl() +"_tn65.jpg");

				// The user, id and name are stored before the file write and the refresh
				// broadcast, so anyone reacting to the broadcast sees the loaded user.
				CurrentUser.setUser(currentUser);
				CurrentUser.setUserLoaded(true);
				setCurrentUserId(currentUser.getId());
				setCachedUsername(currentUser.getFirstName());
				saveUserToFile(CurrentUser.getUser());

				//evict the cache
				FavoriteStatusCache.getInstance().evictAll();
				// The "add to favourites" prompts are stored per user. After a log-out the login
				// knows the user only from here on, so this user's are read now.
				FavoritePromptCache.loadFromDb();

				// From here on, repeat calls do nothing until the flag is cleared.
				profileLoaded = true;

				FlurryAgent.setUserId(currentUser.getId() + "");
				if (currentUser.getAge() > 0) {
					FlurryAgent.setAge(currentUser.getAge());
				}
				// Female maps to 0, Male to 1, and any other value to -1.
				if(currentUser.getSex().equals("Female")) {
					FlurryAgent.setGender((byte) 0);
				} else if (currentUser.getSex().equals("Male")) {
					FlurryAgent.setGender((byte) 1);
				} else {
					FlurryAgent.setGender((byte) -1);
				}


				// runWhenUserLoaded receivers wait for this broadcast.
				AppController.getApp().getApplicationContext().sendBroadcast(new Intent("com.belranix.android.CURRENT_USER_REFRESHED"));


                if(Popularity.needsUpdate()) {
                    // Profile stats are fetched only when Popularity reports that its data needs
                    // updating.
                    ProfileStats ps = ProfileStatsSource.fetchProfileStats();
                    Popularity.publishData(AppController.getApp().getApplicationContext(), ps);
                }
			}
		}

	}

	private static boolean updateUserProfile(String firstName, int sex,
			int interestedInSex, int ethnicity, int weight, int height,
			String about, LookingFor[] lookingFor, int relationshipStatus,
			Interests[] interests, String username, BodyType[] bodyTypes) {
		// Any exception from the request counts as failure. On success the flag is cleared so the
		// profile is reloaded from the server.
		boolean success = false;
		try {
			success = ProfileApi.updateProfile(firstName, sex,
					interestedInSex, ethnicity, weight, height, about,
					lookingFor, relationshipStatus, interests, username,
					bodyTypes);
		} catch (Exception e) {
			success = false;
		}

		if (success) {
			profileLoaded = false;
			updateCurrentUserProfile();
		}

		return success;
	}

	/**
	 * Serialises the user to the private file "user", replacing what was there. Without a context
	 * it writes nothing, and write errors are only printed.
	 */
	private static void saveUserToFile(User u) {
		if(AppController.getCtx() == null)
			return;
		try {
            FileOutputStream fos = AppController.getCtx().openFileOutput("user", MODE_PRIVATE);
			try {
				ObjectOutputStream o = new ObjectOutputStream(fos);
				try {
					o.writeObject(u);
				} finally {
					o.close();
				}
			} finally {
				fos.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public UserService() {
		// The name given to the service's worker thread.
		super("BelranixService");
	}

	private static String cachedUsername = null;
	private static boolean usernameLoaded = false;

	// flag to check if current user is loaded from web
	private static boolean profileLoaded = false;

	/**
	 * Set to true by the background thread once a prefetch preload returns.
	 */
	static boolean pictureWarmed = false;
	// save this time that we loaded feature plans for current user
	static long featuresLoadedAt = 0;

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getExtras() == null) {
			return;
		}

		// A missing "operation" reads as 0. That matches no case, so nothing happens.
		int op = intent.getExtras().getInt("operation");

		switch (op) {
		case 1: {
			updateCurrentUserProfile();
			break;
		}
		case 3: {
			loadFeaturePlans();
			break;
		}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void loadFeaturePlans() {
		List<FeaturePlan> plans = SoapCalls.getFeaturePlans();
		// When the list is null, the previous plans, timestamp and broadcast are all left as they
		// were.
		if(plans!=null){
			Iterator<FeaturePlan> it = plans.iterator();
			while(it.hasNext()){
				FeaturePlan plan = it.next();
				DebugLog.logVerbose("skoutbilling", "all features: " + plan.getFeatureId());
				DebugLog.logVerbose("skoutbilling", "all features: " + plan.getFeatureName());
			}
		}
		if (plans != null) {
			AppController.setFeaturePlans(plans);
			for(int i = 0 ; i < plans.size() ; i++){
				FeaturePlan plan = plans.get(i);
				// Only the users attached to WCMO and WFM plans have their thumbnails preloaded.
				if(plan.getFeatureId() == FeaturePlansEnum.WCMO.getId() &&
						plan.getUser()!=null){
					ImageCache.getInstance().preload(plan.getUser().getPictureUrl() + "_tn65.jpg");
				}else if(plan.getFeatureId() == FeaturePlansEnum.WFM.getId() &&
						plan.getUser()!=null){
					ImageCache.getInstance().preload(plan.getUser().getPictureUrl() + "_tn65.jpg");
				}
			}

			featuresLoadedAt = new Date().getTime();

			AppController.getApp().sendBroadcast(new Intent("com.belranix.android.FEATURES_PLAN_LOADED"));
		}
	}

	public static void prefetchPicture(final String url) {
		// Each call starts a new thread, so repeated calls preload the same URL again.
		new Thread(new Runnable() {
			public void run() {
				ImageCache.getInstance().preload(url);
				pictureWarmed = true;
			}
		}).start();
	}

	public static void clearUpdateFlag() {
		profileLoaded = false;
	}

	/**
	 * Does not clear profileLoaded, so this does nothing if the profile is already loaded. Use
	 * refreshCurrentUser to force a reload.
	 */
	public static void requestUserRefresh(Context ctx) {
		Intent i = new Intent(ctx, UserService.class).putExtra(
				"operation", 1);
		ctx.startService(i);
	}

    public static void refreshCurrentUserNoContext() {
        refreshCurrentUser(null);
    }


    public static void refreshCurrentUser(Context context) {
        // Falls back to the application context when the caller passes none.
        Context ctx = context != null? context : AppController.getCtx();
        DebugLog.logVerbose("belranix", "refreshCurrentUser()");
        // The flag is cleared before the service starts, so the service really reloads instead of
        // returning early.
        clearUpdateFlag();
        // this is for loading profile
        Intent i = new Intent(ctx, UserService.class).putExtra(
                "operation", 1);
        ctx.startService(i);
    }

	public static Bitmap loadUserBitmap(User user, Context ctx) {
		Bitmap result;
		if (user != null) {
			String pictureUrl = user.getPictureUrl();
			// Tries the 32-pixel thumbnail in the image cache first. On a miss it uses a bundled
			// default chosen by sex. The result can still be null if no resource is found.
			result = ImageCache.getInstance().get(pictureUrl + "_tn32.jpg");

			// if we can't get the bitmap from the cache for some reason load from resources
			if(result == null) {
				if (user.getSex().equals("Male")) {
					result = loadDefaultAvatar("default_male", ctx);
				} else if (user.getSex().equals("Female")) {
					result = loadDefaultAvatar("default_female", ctx);
				} else {
					result = loadDefaultAvatar("default_unknown", ctx);
				}
			}

		} else { // user == null
			// get default unknown image
			result = loadDefaultAvatar("default_unknown", ctx);
		}
		return result;
	}

	private static Bitmap loadDefaultAvatar(String prefix, Context ctx) {
		Integer mImageResourceId = AppUtils.findValue(prefix, "_tn32.jpg");
		// Null when AppUtils.findValue gives no resource id for this prefix.
		if (mImageResourceId != null) {
			return ImageUtils.decodeResource(ctx.getResources(), mImageResourceId);
		}
		return null;
	}

    public static boolean updateUserFromCurrent() {
        // Needs a loaded current user, since its fields are read without a null check. The update
        // request runs on the calling thread.
        User user = getCurrentUser();
        return updateUserProfile(user.getFirstName(), user.getSexInt(),
                user.getInterestedInInt(), user.getEthnicity(),
                user.getWeight(), user.getHeight(), user.getAbout(),
                user.getLookingForAsEnum(), user.getRelationshipStatus(),
                user.getInterestsAsEnum(), user.getBelranixID(),
                user.getBodyTypeAsEnum());
    }

	public static void clearCurrentUser() {
		CurrentUser.clearUser();
		setCurrentUserId(0);
		// Stores "" so the cached name matches a signed-out state.
		setCachedUsername("");
		// Writes whatever CurrentUser holds after clearing, replacing the saved user.
		saveUserToFile(CurrentUser.getUser());

		profileLoaded = false;

		//evict the cache
		FavoriteStatusCache.getInstance().evictAll();
	}

	/**
	 * Checks whether the current user is set and notifies the user if not
	 * N.B.: should be called in a UI thread since it leads to a Toast
	 */
	public static boolean ensureProfileLoaded() {
		if (!isCurrentUserLoaded()) {
			Toast.makeText(AppController.getCtx(), AppController.getCtx().getString(R.string.profile_not_yet_loaded_try_again), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Runs the runnable at once when the user is loaded. Otherwise it runs on the first refreshed
	 * or refresh-failed broadcast, so the runnable is also called when loading failed. The
	 * receiver unregisters itself before running it.
	 */
	public static void runWhenUserLoaded(Context context, final Runnable runnable) {
		if (isCurrentUserLoaded()) {
			runnable.run();
		} else {
			final BroadcastReceiver receiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					context.unregisterReceiver(this);
					runnable.run();
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.belranix.android.CURRENT_USER_REFRESHED");
			filter.addAction("com.belranix.android.CURRENT_USER_REFRESH_FAILED");
			context.registerReceiver(receiver, filter);
			// double check if the user was just loaded after we've registered
			// the receiver so that we don't miss the load event
			if (isCurrentUserLoaded()) {
				context.unregisterReceiver(receiver);
				runnable.run();
			}

		}
	}
}
