/*
 * Wraps the Facebook SDK's active Session behind a lazily created single instance. Its jobs are
 * opening a session, asking for read and publish permissions, checking what was granted, posting
 * messages and photos, reading the user's profile and logging out. Each request method uses
 * whatever Session.getActiveSession() returns at call time. Posts go through makeRequest, which
 * runs a Graph request on a RequestAsyncTask and passes the response to the caller's callback.
 * fetchUserData instead runs its two requests synchronously and returns the collected fields.
 */
package com.belranix.android.utils.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.DebugLog;
import unnamed.FacebookPermissions;
import unnamed.NewAccountParameters;
import unnamed.ServerConfigManager;

public class FacebookHelper implements FacebookPermissions {

    private static final String TAG = "skouterror";

    /**
     * Publish permission list, built once by getPublishPermissions and then reused.
     */
    private List<String> permissionList;
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static FacebookHelper instance;
    private RequestAsyncTask requestTask;

    private FacebookHelper() {
        if (requestTask == null) {
            requestTask = new RequestAsyncTask();
        }

    }

    /**
     * Holder for the profile fields gathered by fetchUserData; any field can be null when the
     * Graph response lacks it. Implements Parcelable so it can be put into an Intent or Bundle.
     */
    public static class FacebookUserData implements Parcelable {
        public String email;
        public String firstName;
        public String birthday;
        public String pictureUrl;
        public String gender;
        public String accessToken;


        public FacebookUserData() {
        }

        /**
         * The six strings are written in a fixed order that readFromParcel reads back the same
         * way; swapping two lines on one side would, for example, put the email into firstName.
         */
        @Override
        public void writeToParcel(Parcel dest, int arg1) {
            dest.writeString(email);
            dest.writeString(firstName);
            dest.writeString(birthday);
            dest.writeString(pictureUrl);
            dest.writeString(gender);
            dest.writeString(accessToken);
        }

        public FacebookUserData(Parcel src) {
            readFromParcel(src);
        }

        private void readFromParcel(Parcel src) {
            email = src.readString();
            firstName = src.readString();
            birthday = src.readString();
            pictureUrl = src.readString();
            gender = src.readString();
            accessToken = src.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<FacebookUserData> CREATOR = new Parcelable.Creator<FacebookUserData>() {
            @Override
            public FacebookUserData createFromParcel(Parcel source) {
                return new FacebookUserData(source);
            }

            @Override
            public FacebookUserData[] newArray(int size) {
                return new FacebookUserData[size];
            }
        };

    }

    /**
     * Blocks the calling thread for two Graph round trips in a row. The me request fills name,
     * email, gender and birthday, and the picture request fills pictureUrl. The token is copied
     * first. Fields stay null when the user comes back null or the picture JSON has no data object
     * or url.
     */
    public FacebookUserData fetchUserData() {
        // Request user data
        Session session = Session.getActiveSession();
        final FacebookUserData userData = new FacebookUserData();
        userData.accessToken = session.getAccessToken();
        Request.newMeRequest(session, new Request.GraphUserCallback() {

            // callback after graph api call with user object
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user == null) {
                    return;
                }
                userData.firstName = user.getFirstName();
                userData.email = (String) user.getProperty("email");
                userData.gender = (String) user.getProperty("gender");
                userData.birthday = user.getBirthday();
            }
        }).executeAndWait();

        Bundle parameters = new Bundle();
        // With redirect false, the picture endpoint returns JSON whose data.url holds the image
        // link instead of the image bytes, which is what the callback parses.
        parameters.putBoolean("redirect", false);
        parameters.putString("type", "normal");

        new Request(session,
                "/me/picture",
                parameters,
                HttpMethod.GET,
                new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {

                        GraphObject go = response.getGraphObject();
                        if (go != null) {
                            JSONObject jso = go.getInnerJSONObject();
                            try {
                                JSONObject pictureJso = (jso.getJSONObject("data"));
                                userData.pictureUrl = pictureJso.getString("url");
                            } catch (JSONException e) {
                                // no picture data in the response
                            }
                        }

                    }
                }).executeAndWait();

        return userData;


    }

    /**
     * @param activity : is the activity from which we make the request
     */
    public void makeRequest(Activity activity, String restMethod, HttpMethod httpMethod, Bundle params, Request.Callback requestCallback) {

        // Built on the session active at call time; the callback runs when the asynchronous task
        // completes.
        Request request = new Request();
        request.setSession(Session.getActiveSession());
        request.setHttpMethod(httpMethod);
        request.setGraphPath(restMethod);
        request.setParameters(params);
        request.setCallback(requestCallback);

        RequestAsyncTask requestTask = new RequestAsyncTask(request);
        requestTask.execute();
    }

    /**
     * @param graphUserCallback : used to pass the result on the caller
     */
    public void requestMe(Request.GraphUserCallback graphUserCallback) {
        // Same asynchronous route as makeRequest, but with the SDK's me request, so the callback
        // receives a GraphUser.
        Request request = Request.newMeRequest(Session.getActiveSession(), graphUserCallback);
        RequestAsyncTask requestTask = new RequestAsyncTask(request);
        requestTask.execute();
    }

    /**
     * @param activity        , is the reference to the activity from which we make the request
     * @param requestCallback , is the reference to the callback to which we pass the result
     * @param message         , string that contains the message we post on the wall
     */
    public void postMessage(Activity activity, String message, Request.Callback requestCallback) {
        Bundle params = new Bundle();
        params.putString("message", message);
        makeRequest(activity, "me/feed", HttpMethod.POST, params, requestCallback);
    }


    /**
     * @param activity        , is the reference to the activity from which we make the request
     * @param requestCallback , is the reference to the callback to which we pass the result
     * @param message         , string that contains the message associated with the image
     * @param file            , the image to upload
     */
    public void postPhotoFile(Activity activity, String message, Request.Callback requestCallback, File file) {
        Bundle params = new Bundle();
        params.putString("message", message);

        try {
            if (file != null) {
                // open a read-only file here.
                RandomAccessFile f = new RandomAccessFile(file, "r");
                byte[] data = null;
                try {
                    // Only files under 1000000 bytes are read. A larger one leaves data null, and
                    // the request is still sent with a null picture entry and the message. The
                    // file is closed in finally whether or not reading succeeds.
                    int size = (int) f.length();
                    // don't load more than 1MB into memory
                    if (size < 1000000) {
                        data = new byte[size];
                        f.readFully(data);
                    }
                } finally {
                    f.close();
                }
                params.putByteArray("picture", data);
            }

        } catch (Exception e) {
            // A failure to open or read the file is logged, and the request still goes out with
            // only the message.
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }


        makeRequest(activity, "me/photos", HttpMethod.POST, params, requestCallback);
    }

    public void postPhotoBitmap(Activity activity, String message, Request.Callback requestCallback, Bitmap bitmap) {
        Bundle params = new Bundle();
        params.putString("message", message);

        try {
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Encoded as JPEG at quality 95 in memory; the whole result goes into the request,
                // with no size limit like the file path has.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                params.putByteArray("picture", stream.toByteArray());
                stream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }

        makeRequest(activity, "me/photos", HttpMethod.POST, params, requestCallback);
    }

    /**
     * With no active session, a new one is built with the app id and made active. If it is still
     * in a CREATED state, it is opened for read with the PERMISSIONS list and request code 12010,
     * and the callback receives later state changes. With a session already active, the callback
     * is called at once on this thread with its current state and a null exception, whether or not
     * it is open.
     */
    public void openSession(Activity activity, int requestCode, Session.StatusCallback callback) {
        Session fbSession = Session.getActiveSession();
        if (fbSession == null) {

            Session session = new Session.Builder(activity)
                    .setApplicationId(AppConfig.FACEBOOK_APP_ID).build();
            Session.setActiveSession(session);
            if (session.getState() == SessionState.CREATED
                    || session.getState() == SessionState.CREATED_TOKEN_LOADED) {

                Session.OpenRequest openRequest = new Session.OpenRequest(
                        activity);
                openRequest.setPermissions(Arrays.asList(FacebookPermissions.PERMISSIONS));
                openRequest.setRequestCode(12010);

                if (!session.isOpened() && !session.isClosed()) {
                    session.openForRead(openRequest
                            .setCallback(callback));
                }
            }

        } else {
            callback.call(fbSession, fbSession.getState(), null);
        }
    }

    /**
     * Does nothing when there is no session or it is closed. Once the permission result arrives,
     * openSession runs and, since a session is active, calls the caller's callback right away with
     * the current state.
     */
    public void requestReadPermissions(final Activity activity, final Session.StatusCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(activity, Arrays.asList(FacebookPermissions.PERMISSIONS));
            newPermissionsRequest.setRequestCode(24020);


            session.requestNewReadPermissions(newPermissionsRequest.setCallback(new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    openSession(activity, 12010, callback);
                }
            }));
        }
    }

    /**
     * Besides returning, it records in NewAccountParameters.emailPermissionMissing whether email
     * was not granted. Example: granted public_profile and email, with birthday not optional,
     * returns false because user_birthday is missing and sets the flag to false.
     */
    public boolean hasRequiredPermissions() {
        Session session = Session.getActiveSession();
        if (session != null && session.getPermissions() != null) {
            List<String> permissions = session.getPermissions();

            NewAccountParameters.emailPermissionMissing = !permissions.contains("email");

            boolean hasBirthdayPermission = ServerConfigManager.getCurrentConfig().isBirthdayOptional() || permissions.contains("user_birthday");

            return permissions.contains("public_profile") && hasBirthdayPermission;
        }

        return false;
    }

    public void requestPublishPermissions(Activity activity, final Session.StatusCallback callback) {
        Session session = Session.getActiveSession();
        // Only an OPENED or OPENED_TOKEN_UPDATED session is asked; otherwise nothing happens and
        // the callback is never called.
        if (session != null && (session.getState() == SessionState.OPENED || session.getState() == SessionState.OPENED_TOKEN_UPDATED)) {
            Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, getPublishPermissions()).setRequestCode(12010);
            // Add a callback to receive the result
            session.addCallback(new Session.StatusCallback() {

                // Removes itself on the first state change, so the caller's callback runs once for
                // this request. It is added before the request is made so that change is not
                // missed.
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    session.removeCallback(this);
                    callback.call(session, state, exception);
                }
            });
             // This is a request for new publish permissions.
            session.requestNewPublishPermissions(request);
        }
    }

    public boolean hasPublishPermissions() {
        Session session = Session.getActiveSession();
        // True only when every publish permission is granted; a session with no permission list
        // counts as false.
        return (session != null && session.getPermissions() != null && session.getPermissions().containsAll(getPublishPermissions()));
    }

    private List<String> getPublishPermissions() {
        if (permissionList == null) {
            permissionList = Arrays.asList(FacebookPermissions.PUBLISH_PERMISSIONS);
        }

        return permissionList;
    }

    public boolean isSessionOpen() {
        Session fbSession = Session.getActiveSession();
        // A missing session and one that is not opened both return false and log the same message.
        if (fbSession != null && fbSession.isOpened()) {
            return true;
        }

        DebugLog.error(TAG, "fbSession is null");
        return false;
    }

    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }

        return instance;
    }

    public Session getActiveSession() {
        return Session.getActiveSession();
    }

    /**
     * Callbacks are cleared before closing, so listeners added earlier, such as the one from
     * requestPublishPermissions, are not called with the closed state. The active session is then
     * set to null so the next openSession builds a new one.
     */
    public void logout() {
        Session session = getActiveSession();

        if (session != null) {
            clearSessionCallbacks();
            session.closeAndClearTokenInformation();
            Session.setActiveSession(null);

        }
    }

    private void clearSessionCallbacks() {

        // clears the session's private callback list through reflection
        try {
            // Reads the SDK Session's private callbacks field by reflection and calls clear on it.
            // Any exception, such as the field being absent, is swallowed and leaves the callbacks
            // as they were.
            Field field = Session.class.getDeclaredField("callbacks");
            field.setAccessible(true);

            Object obj = field.get(getActiveSession());
            Method method = field.getType().getMethod("clear");
            method.invoke(obj);
        } catch (Exception e) {
        }
    }


}
