/*
 * Wraps the Facebook Android SDK for login, permission checks and Graph API posts. Each instance
 * has one CallbackManager that receives login results, so the host activity must forward its
 * onActivityResult here for registered login callbacks to fire. Posts build a parameter bundle and
 * go through makeGraphRequest, which sends them asynchronously with the current access token;
 * photo posts put the image bytes under the picture key. Permission checks read the SDK's
 * process-wide current token rather than any state kept here.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookManager implements FacebookPermissions {
    private List<String> permissionList;
    private CallbackManager callbackManager;

    public FacebookManager()
    {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Returns whether the callback manager handled the result, letting the caller tell login
     * results apart from its own request codes.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes whatever token is current at call time and sends the request through
     * GraphRequestAsyncTask; the callback receives the response when it completes.
     */
    public void makeGraphRequest(Activity activity, String path, HttpMethod method, Bundle params, GraphRequest.Callback callback)
    {
        GraphRequest request = new GraphRequest();
        request.setAccessToken(AccessToken.getCurrentAccessToken());
        request.setHttpMethod(method);
        request.setGraphPath(path);
        request.setParameters(params);
        request.setCallback(callback);
        new GraphRequestAsyncTask(request).execute();
    }

    public void postStatus(Activity activity, String message, GraphRequest.Callback callback)
    {
        Bundle params = new Bundle();
        params.putString("message", message);
        makeGraphRequest(activity, "me/feed", HttpMethod.POST, params, callback);
    }

    /**
     * The request is always sent; a null file adds no picture, a read error adds no picture, and a
     * file that is too large adds a picture entry holding null.
     */
    public void postPhotoFile(Activity activity, String message, GraphRequest.Callback callback, File file)
    {
        Bundle params = new Bundle();
        params.putString("message", message);
        byte[] data = null;

        if(file != null) {
            try {
                RandomAccessFile f;

                f = new RandomAccessFile(file, "r");

                try {
                    //Get and check length
                    long longlength = 0;
                    int length;

                    longlength = f.length();
                    length = (int) longlength;

                    // Only files under 1,000,000 bytes are read, e.g. a 250,000-byte file is
                    // loaded but a 1,500,000-byte file leaves data null.
                    if(length < 1000000) {
                        data = new byte[length];
                        f.readFully(data);
                    }

                } finally {
                    // Closed in finally so the file handle is released even when readFully throws.
                    f.close();
                }

                params.putByteArray("picture", data);

            } catch (Exception e)
            {
                e.printStackTrace();
                DebugLog.logBelranixError("skouterror", e.getMessage());
            }
        }

        makeGraphRequest(activity, "me/photos", HttpMethod.POST, params, callback);
    }

    /**
     * Compresses to JPEG at quality 95 in memory; if compression throws, the post goes out with
     * the message only.
     */
    public void postPhotoBitmap(Activity activity, String message, GraphRequest.Callback callback, Bitmap bitmap)
    {
        Bundle params = new Bundle();
        params.putString("message", message);
        byte[] data = null;

        if(bitmap != null)
        {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                data = baos.toByteArray();

                params.putByteArray("picture", data);

                baos.close();

            } catch (Exception e)
            {
                e.printStackTrace();
                DebugLog.logBelranixError("skouterror", e.getMessage());
            }
        }

        makeGraphRequest(activity, "me/photos", HttpMethod.POST, params, callback);
    }


    /**
     * Requests the full read set; retryLogIn repeats exactly this call.
     */
    public void logIn(Activity activity, FacebookCallback<LoginResult> callback){
        logInWithPermissions(activity, callback, READ_PERMISSIONS );
    }

    public void logInWithBirthday(Activity activity, FacebookCallback<LoginResult> callback){
        logInWithPermissions(activity, callback, BIRTHDAY_PERMISSIONS );
    }



    /**
     * The callback is registered on the shared LoginManager before login starts, so results
     * forwarded through onActivityResult reach it.
     */
    private void logInWithPermissions(final Activity activity, FacebookCallback<LoginResult> callback, String[] permissions)
    {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions));
    }

    public void retryLogIn(Activity activity, FacebookCallback<LoginResult> callback) {
        logIn(activity, callback);
    }

    /**
     * True only when email appears in the current token's declined set.
     */
    public boolean hasDeclinedEmail() {
        Set<String> declinedPermissions = AccessToken.getCurrentAccessToken().getDeclinedPermissions();

        if(declinedPermissions != null && declinedPermissions.contains("email")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All four read permissions are enough; failing that, holding both user_birthday and
     * public_profile also returns true, e.g. a token with those two but email declined passes.
     */
    public boolean hasRequiredPermissions() {
        Set<String> accessTokenPermissions = AccessToken.getCurrentAccessToken().getPermissions();
        if(accessTokenPermissions.containsAll(Arrays.asList(READ_PERMISSIONS))) {
            //If all read permissions have been accepted, we have all the required permissions
            return true;
        }
        else if(accessTokenPermissions.contains("user_birthday")
                && accessTokenPermissions.contains("public_profile")) {
            return ServerConfigManager.getCurrentConfig().isFacebookPartialPermissionsEnabled() || accessTokenPermissions.contains("user_birthday");
        }

        return false;
    }

    /**
     * Request publish actions access for facebook
     * @param activity the Activity
     * @param callback the callback reference
     */
    public void requestPublishPermissions(Activity activity, final FacebookCallback<LoginResult> callback){
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(PUBLISH_PERMISSIONS));
    }

    /**
     * False when there is no token or no permission set; otherwise every publish permission must
     * have been granted.
     */
    public boolean hasPublishPermissions(){

        AccessToken fbSession = AccessToken.getCurrentAccessToken();

        if(fbSession != null && fbSession.getPermissions()!=null){
            return fbSession.getPermissions().containsAll(publishPermissionList());
        }

        return false;
    }

    /**
     * Builds the list on first use and returns the same list on later calls.
     */
    private List<String> publishPermissionList(){
        if (permissionList == null){
            permissionList = Arrays.asList(PUBLISH_PERMISSIONS);
        }
        return permissionList;
    }

    /**
     * An expired token counts as invalid, just as a missing one does.
     */
    public boolean isSessionValid()
    {
        boolean valid = true;

        AccessToken fbSession = AccessToken.getCurrentAccessToken();
        if(fbSession == null || fbSession.isExpired())
        {
            valid = false;
            DebugLog.logBelranixError("skouterror", "fbSession is null");
        }

        return valid;
    }

    public AccessToken getCurrentToken(){
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Clears the SDK's current login, so later token reads find no session.
     */
    public void logOut(){
        LoginManager.getInstance().logOut();
    }

}
