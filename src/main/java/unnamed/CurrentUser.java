/*
 * Holds the signed-in user as process-wide static state: a User object lazily read from a
 * serialized private file, and a numeric user id lazily read from private shared preferences.
 * getUser falls back to an empty User when the file cannot be read, so it never returns null.
 * setUserId saves a changed id and then forces the User object's id to match it. The userLoaded
 * flag is only set by callers and is reset by clearUser.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.belranix.android.BaseConstants;
import com.belranix.android.connector.User;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class CurrentUser {
    private static User currentUser = null;
    private static boolean userLoaded = false;
    private static boolean uidLoaded = false;
    private static long userId = 0;

    public static User getUser() {
        // The file is read at most once while the field stays non-null; setUser(null) makes the
        // next call read the file again.
        if (currentUser == null) {
            currentUser = loadUserFromFile();
            if (currentUser == null) {
                currentUser = new User();
            }
        }
        return currentUser;
    }

    public static void setUser(User user) {
        currentUser = user;
    }

    private static User loadUserFromFile() {
        if (AppContext.getContext() != null) {
            // Java deserialization of the private file named "user"; any read or class error is
            // printed and the method returns null.
            try (FileInputStream fis = AppContext.getContext().openFileInput("user");
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                return (User) is.readObject();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void clearUser(){
        currentUser = new User();
        userLoaded = false;
    }

    public static long getUserId() {
        // Cached for the rest of the process after the first call; when not authenticated the
        // cached value is 0 and preferences are not read.
        if (!uidLoaded) {
            if (LoginPrefs.isAuthenticated()) {
                userId = loadUserIdFromPrefs();
            } else {
                userId = 0;
            }
            uidLoaded = true;
        }
        return userId;
    }

    public static void setUserId(long uid) {

        // Compares against the field as it stands, which is 0 before getUserId has loaded it;
        // preferences are written only when the id changes.
        if (uid != userId) {
            userId = uid;
            saveUserIdToPrefs(userId);
            uidLoaded = true;
        }

        //sanity measure to make sure both in sync
        long userObjectId = getUser().getId();
        // The field wins: an object id of 0 is filled in, and a differing nonzero object id is
        // overwritten, even when the field is 0.
        if (userObjectId == 0 && 0 != userId) {
            getUser().setId(userId);
        } else if (userObjectId != 0 && userObjectId != userId) {
            getUser().setId(userId);
            if (BaseConstants.isTestMode()) {
                Toast.makeText(AppContext.getContext(), "WTF?! User id is different in the user object!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private static long loadUserIdFromPrefs() {
        Context context = AppContext.getApplication().getApplicationContext();
        SharedPreferences settings = context.getSharedPreferences("USERIDPREFS", Context.MODE_PRIVATE);
        long userId = settings.getLong("USERID", 0);
        if (BaseConstants.isTestMode()) {
            DebugLog.logVerbose("skoutuserid", "load uid: " + userId);
        }
        return userId;
    }

    private static void saveUserIdToPrefs(long uid) {
        if (BaseConstants.isTestMode()) {
            DebugLog.logVerbose("skoutuserid", "save uid: " + uid);
        }
        SharedPreferences settings = AppContext.getApplication().getApplicationContext().getSharedPreferences("USERIDPREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("USERID", uid);
        // commit writes synchronously, so the id is stored before setUserId goes on to sync the
        // User object.
        editor.commit();

    }

    public static boolean isUserLoaded() {
        return userLoaded;
    }

    public static void setUserLoaded(boolean userLoaded) {
        CurrentUser.userLoaded = userLoaded;
    }
}
