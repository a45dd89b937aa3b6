/*
 * Lets the current user post an invitation text with their Belranix ID to Twitter, Facebook and
 * Google+, adding their profile picture once a cached copy exists. Three toggles pick the
 * networks. Their states live in the checked flags, are saved to shared preferences in onPause and
 * are restored in onResume. A share click starts a chain in fixed order, Twitter, Facebook,
 * Google+: each network's result callback starts the next selected one, and the share button stays
 * disabled until the chain ends. PictureUrlTask and PictureLoadTask fetch the picture into the
 * file cache and publish the file as shareImageFile and as the Twitter media file.
 */
package com.belranix.android.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.plus.PlusShare;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTaskHost;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.CachedImageTask;
import unnamed.EventLogger;
import unnamed.FacebookLoginCallback;
import unnamed.FacebookManager;
import unnamed.FacebookShareCallback;
import unnamed.FileCache;
import unnamed.ServerConfigManager;
import unnamed.ShareListener;
import unnamed.DebugLog;
import unnamed.StringUtils;
import unnamed.TwitterShare;
import unnamed.UserListItemHolder;

public class ShareBelranixID extends FeatureActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FacebookLoginCallback.LoginListener, FacebookShareCallback.ShareResultListener, ShareListener {
	
    // retryCount is how many times a facebook -2 error has been retried
    private static int retryCount = 0;

    private ImageView shareImage;
    private Button shareButton;
    private ToggleButton facebookCheckbox;
    private ToggleButton twitterCheckbox;
    private ToggleButton googlePlusCheckbox;
    private String shareText;
    private FacebookManager facebookHelper;
    private ProgressBar facebookProgress;
    /**
     * Cached picture file used for Google+ and Facebook photo shares; while it is null, those
     * paths share text only.
     */
    private File shareImageFile = null;

    /**
     * These start true, but onCreate overwrites them from the toggles and onResume overwrites them
     * again from preferences, where a missing key reads as false.
     */
    private boolean facebookChecked = true;
    private boolean twitterChecked = true;
    private boolean googlePlusChecked = true;

    /**
     * Registered as an extension in initExtensions; its status text is shareText and its media
     * file is set by PictureLoadTask.
     */
    TwitterShare twitterHelper = new TwitterShare();;

    @Override
    protected void onResume() {
        super.onResume();
        // Installation is rechecked on every resume, so the Google+ toggle shows or hides to match
        // the app's current state.
        if(googlePlusCheckbox != null) {
            googlePlusCheckbox.setVisibility(isGooglePlusInstalled() ? View.VISIBLE : View.GONE);
        }
        SharedPreferences sharePrefs = getSharedPreferences("SHARE_SKOUTID_PREFS", 0);
        facebookChecked = sharePrefs.getBoolean("share_skoutid_facebook", false);
        googlePlusChecked = sharePrefs.getBoolean("share_skoutid_google", false);
        twitterChecked = sharePrefs.getBoolean("share_skoutid_twitter", false);
        // Listeners are attached after setChecked, so on the first resume restoring the saved
        // state does not pass through onCheckedChanged and send toggle analytics.
        if (facebookCheckbox != null) {
            facebookCheckbox.setChecked(facebookChecked);
            facebookCheckbox.setOnCheckedChangeListener(this);
        }
        if (googlePlusCheckbox != null) {
            googlePlusCheckbox.setChecked(googlePlusChecked);
            googlePlusCheckbox.setOnCheckedChangeListener(this);
        }
        if (twitterCheckbox != null) {
            twitterCheckbox.setChecked(twitterChecked);
            twitterCheckbox.setOnCheckedChangeListener(this);
        }
        if (shareButton != null) {
            shareButton.setEnabled(facebookChecked || twitterChecked || googlePlusChecked);
        }
    }

    /**
     * Wipes the stored toggle choices; the next onResume then reads false for all three, leaving
     * every network off and the share button disabled.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_SKOUTID_PREFS", 0);
        sp.edit().clear().apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the three flags so onResume can restore them; apply writes asynchronously.
        SharedPreferences sharePrefs = getSharedPreferences("SHARE_SKOUTID_PREFS", 0);
        SharedPreferences.Editor editor = sharePrefs.edit();
        editor.putBoolean("share_skoutid_facebook", facebookChecked);
        editor.putBoolean("share_skoutid_google", googlePlusChecked);
        editor.putBoolean("share_skoutid_twitter", twitterChecked);
        editor.apply();
    }
    
    @Override
    public void readArguments(Bundle savedInstanceState) {
        // shareText is the text posted to every network; the Facebook and Google+ paths do not
        // post it when it is empty.
        super.readArguments(savedInstanceState);
        
        // The link is the share prefix, then the Belranix ID, then the app parameter. For prefix "P"
        // and ID "abc" it is "Pabc?app=belranix".
        shareText = getString(R.string.join_me_on_belranix, getString(AppConfig.appNameRes), 
            UserService.getCurrentUser().getBelranixID(), 
            ServerConfigManager.getCurrentConfig().getShareUrlPrefix() + 
            UserService.getCurrentUser().getBelranixID() + 
            getAppQueryParam());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facebookHelper = new FacebookManager();
        setContentView(R.layout.share);
        
        setTitle(AppUtils.getFormattedString(R.string.share_my_belranix_id));
        
        shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        facebookProgress = (ProgressBar) findViewById(R.id.share_facebook_progressbar);

        shareImage = (ImageView) findViewById(R.id.share_image);

        ((TextView) findViewById(R.id.share_my_txt)).setText(AppUtils.getFormattedString(R.string.share_my_belranix_id));
        ((TextView) findViewById(R.id.share_desc_txt)).setText(AppUtils.getFormattedString(R.string.share_desc));

        twitterCheckbox = (ToggleButton) findViewById(R.id.share_twitter_checkbox);
        facebookCheckbox = (ToggleButton) findViewById(R.id.share_facebook_checkbox);
        googlePlusCheckbox = (ToggleButton) findViewById(R.id.share_google_plus_checkbox);

        // Hidden here as well as in onResume, since the share intent is addressed to the Google+
        // package.
        if (!isGooglePlusInstalled()) {
            googlePlusCheckbox.setVisibility(View.GONE);
        }


        // Starts loading the profile picture in the background so shareImageFile can be set before
        // the user shares.
        new PictureUrlTask().execute();

        // These read the layout's initial toggle states; onResume, which runs next, replaces them
        // with the saved preferences.
        facebookChecked = facebookCheckbox.isChecked();
        twitterChecked = twitterCheckbox.isChecked();
        googlePlusChecked = googlePlusCheckbox.isChecked();

        // The button is usable only while at least one network is selected.
        shareButton.setEnabled(facebookChecked || twitterChecked || googlePlusChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_button:
                // Logs which networks were selected; a JSONException is only printed and the event
                // is still sent.
                JSONObject jsData = AnalyticsJsonBuilder.buildDeviceVersionMessage();
                try {
                    JSONObject jsBaseMsg = new JSONObject();
                    jsBaseMsg.put("facebook", facebookChecked);
                    jsBaseMsg.put("twitter", twitterChecked);
                    jsBaseMsg.put("googlePlus", googlePlusChecked);
                    jsData.put("msg", jsBaseMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsJsonBuilder.sendJson("skoutid.promote.click.share", jsData);
                // Only the first selected network is started here, in the order Twitter, Facebook,
                // Google+; the others follow from the result callbacks. For example, with Facebook
                // and Google+ selected, connectFacebook runs now, and onSuccess or
                // handleFacebookError later opens Google+.
                if (twitterChecked) {
                    shareOnTwitter();
                } else if (facebookChecked) {
                    connectFacebook(false);
                } else if (googlePlusChecked) {
                    shareOnGooglePlus();
                }
                
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.share_facebook_checkbox:
                setFacebookChecked(isChecked);
                break;
            case R.id.share_twitter_checkbox:
                setTwitterChecked(isChecked);
                break;
            case R.id.share_google_plus_checkbox:
                onGooglePlusToggled(isChecked);
                break;
        }
        // Recomputed after every toggle, so turning off the last selected network disables
        // sharing.
        shareButton.setEnabled(facebookChecked || twitterChecked || googlePlusChecked);
    }

    private void showToast(int string, int snsId) {
        // The format string receives the app name as its first argument and the network name as
        // its second.
        Toast.makeText(this, getString(string, getString(AppConfig.appNameRes), getString(snsId)), Toast.LENGTH_LONG).show();
    }

    /**
     * Ends the Facebook step after a failure and moves the chain on to Google+, or re-enables the
     * button if Google+ is not selected.
     */
    public void handleFacebookError(int status) {
        
        // Status 506 gets the duplicate message; -1, passed for local failures such as a failed
        // login or empty text, and every other code get the general message.
        if (status == 506) {
            showToast(R.string.could_not_share_duplicate, R.string.facebook);
        } else {
            showToast(R.string.could_not_share_on_, R.string.facebook);    
        }
        
        if (googlePlusChecked) {
            shareOnGooglePlus();
        } else {
            shareButton.setEnabled(true);
        }
    }

    @Override
    public void onShared() {
        // Twitter success; like onShareFailed it continues with Facebook, then Google+, and only
        // the toast differs.
        EventLogger.getInstance().logEvent("BelranixID - Shared on Twitter");
        showToast(R.string.shared_on_, R.string.twitter);
        if (facebookChecked) {
            connectFacebook(false);
        } else if (googlePlusChecked) {
            shareOnGooglePlus();
        } else {
            shareButton.setEnabled(true);
        }
    }

    @Override
    public void onShareFailed() {
        showToast(R.string.could_not_share_on_, R.string.twitter);
        if (facebookChecked) {
            connectFacebook(false);
        } else if (googlePlusChecked) {
            shareOnGooglePlus();
        } else {
            shareButton.setEnabled(true);
        }
    }

    private void setTwitterChecked(boolean ch) {
        twitterChecked = ch;
        // Each manual toggle change is sent as an analytics event with the new state.
        logToggleState("skoutid.promote.click.twitter", ch);
    }

    private void setFacebookChecked(boolean ch) {
        facebookChecked = ch;
        logToggleState("skoutid.promote.click.facebook", ch);
    }

    private void onGooglePlusToggled(boolean ch) {
        if(ch) {
            if(isGooglePlusInstalled()) {
                googlePlusChecked = true;
                logToggleState("skoutid.promote.click.googleplus", googlePlusChecked);
            } else {
                googlePlusChecked = false;
                googlePlusCheckbox.setChecked(false);
                googlePlusCheckbox.setVisibility(View.GONE);
            }
        } else {
            googlePlusChecked = false;
            logToggleState("skoutid.promote.click.googleplus", googlePlusChecked);
        }
    }

    private void logToggleState(String eventName, boolean state) {
        // Adds the state under "msg" to the device version message; a JSONException is only
        // printed and the event is still sent.
        JSONObject jsData = AnalyticsJsonBuilder.buildDeviceVersionMessage();
        try {
            JSONObject jsBaseMsg = new JSONObject();
            jsBaseMsg.put("state", state);
            jsData.put("msg", jsBaseMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsJsonBuilder.sendJson(eventName, jsData);
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        // The Twitter helper receives the invitation text before it is registered, so
        // shareOnTwitter posts shareText.
        twitterHelper.setStatus(shareText);
        addExtension(twitterHelper);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // facebook login result
        if (requestCode == 12010) {
            // The login counts as failed when no token is present or the helper does not accept
            // the result, which moves the chain on through handleFacebookError(-1).
            if (facebookHelper.getCurrentToken() == null || !facebookHelper.onActivityResult(requestCode, resultCode, data)) {
                handleFacebookError(-1);
            }
        }

        // google+ share result
        if (requestCode == 10) {
            // Google+ is the last step of the chain, so its return re-enables sharing whatever the
            // result code.
            shareButton.setEnabled(true);
            
            // Rerunning PictureUrlTask deletes the MediaStore row inserted for this share when the
            // picture is cached, then reloads the picture.
            new PictureUrlTask().execute();
        }
    }


    private void shareOnTwitter() {
        // Stays disabled until onShared or onShareFailed, which receive the result because this
        // activity is passed as the ShareListener.
        shareButton.setEnabled(false);

        // The Twitter post runs in doInBackground, off the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                twitterHelper.share(ShareBelranixID.this);
                return null;
            }
        }.execute();
    }

    private void shareOnGooglePlus() {
        // With null or empty shareText this method does nothing.
        if (!StringUtils.isNullOrEmpty(shareText)) {
            PlusShare.Builder builder = new PlusShare.Builder(this);
            if( shareImageFile != null ) {
                builder.setType("image/jpeg");
                
                ContentValues values = new ContentValues(2); 
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); 
                values.put(MediaStore.Images.Media.DATA, shareImageFile.getAbsolutePath());
                // Google+ takes the image as a content Uri, so the cached file is registered in
                // the MediaStore; PictureUrlTask later deletes this row by its file path.
                Uri imageUri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values ); 
                
                builder.addStream( imageUri );
            } else {
                builder.setType("text/plain");
                // Without an image, the share carries the profile link (prefix plus Belranix ID)
                // instead.
                builder.setContentUrl(Uri.parse(ServerConfigManager.getCurrentConfig().getShareUrlPrefix() +
                		UserService.getCurrentUser().getBelranixID()));
            }
            builder.setText(shareText);
            builder.getIntent().setPackage("com.google.android.apps.plus");
            if (isGooglePlusInstalled()) {
                // Request code 10 brings the result back to onActivityResult.
                startActivityForResult(builder.getIntent(), 10);
            } else if (shareButton != null) {
                // Unchecking goes through onCheckedChanged, which clears googlePlusChecked and
                // recomputes the share button.
                googlePlusCheckbox.setChecked(false);
            }
        }
    }

    private boolean isGooglePlusInstalled() {
        boolean installed = false;
        try {
            // Returns true only when the package exists and is enabled; NameNotFoundException
            // leaves the result false.
            installed = getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return installed;
    }

    private void connectFacebook(boolean uploadPhoto) {
        shareButton.setEnabled(false);
        FacebookLoginCallback loginCallback = new FacebookLoginCallback(facebookHelper, this, this);
        // With no valid session it logs in, with a session lacking publish permission it requests
        // that permission, and with a ready session it posts at once. uploadPhoto matters only in
        // the last case; a login that reports through onLoggedIn posts with uploadPhoto true, so
        // connectFacebook(false) can still end in a photo post.
        if (!facebookHelper.isSessionValid()) {
            //probably first time in this screen
            facebookHelper.logIn(ShareBelranixID.this, loginCallback);
        } else if (!facebookHelper.hasPublishPermissions()) {
            //already logged in as fb user, we need only to request publish perms...
            loginCallback.markRetried();
            facebookHelper.requestPublishPermissions(ShareBelranixID.this, loginCallback);
            DebugLog.logVerbose("skoutshare", "requesting permissions for fb!");
        } else {
            postToFacebook(uploadPhoto);
        }
    }

    private void postToFacebook(boolean uploadPhoto) {
        if (!"".equalsIgnoreCase(shareText)) {
            // A photo post needs both the flag and a cached picture file; otherwise the text is
            // posted as a status.
            if (uploadPhoto && shareImageFile != null) {
                facebookHelper.postPhotoFile(ShareBelranixID.this, shareText, new FacebookShareCallback(facebookHelper, ShareBelranixID.this), 
                        shareImageFile);
            } else {
                facebookHelper.postStatus(ShareBelranixID.this, shareText, new FacebookShareCallback(facebookHelper, ShareBelranixID.this));
            }
            DebugLog.logVerbose("skoutshare", "sharing on fb!");
            // The progress bar stays visible until onSuccess or onError hides it.
            facebookProgress.setVisibility(View.VISIBLE);
        } else {
            DebugLog.logVerbose("skoutshare", "sharing on fb failed");
            // Empty text is treated as a Facebook failure so the chain still moves on.
            handleFacebookError(-1);
        }
    }

    @Override
    public void onLoggedIn() {
        DebugLog.logVerbose("skoutshare", "fb belranix id shared");
        // After login the post requests the photo, which is used only when shareImageFile is set.
        postToFacebook(true);
    }

    @Override
    public void onLoginFailed() {
        handleFacebookError(-1);
        DebugLog.logVerbose("skoutshare", "fb auth failed");
    }

    @Override
    public void onSuccess() {
        EventLogger.getInstance().logEvent("BelranixID - Shared on Facebook");
        showToast(R.string.shared_on_, R.string.facebook);
        facebookProgress.setVisibility(View.INVISIBLE);
        // Facebook success passes the chain to Google+ if it is selected; otherwise sharing ends
        // and the button is re-enabled.
        if (googlePlusChecked) {
            shareOnGooglePlus();
        } else {
            shareButton.setEnabled(true);
        }
    }

    @Override
    public void onError(int status, boolean textOnly) {
        facebookProgress.setVisibility(View.INVISIBLE);

        // Statuses 2010 and 190 restart the connection, which logs in again or requests
        // permissions depending on the session state.
        if (status == 2010 || status == 190) {
            connectFacebook(false);
        } else if (status == 506) {
            handleFacebookError(status);
        } else if (status == -2 && retryCount < 5) {
            retryCount++;
            connectFacebook(false);
        } else if (textOnly) {
            // When textOnly is set, the share is tried again as a photo post; a photo failure
            // (textOnly false) ends in handleFacebookError.
            connectFacebook(true);
        } else {
            handleFacebookError(status);
        }
    }

    private String getAppQueryParam() {
        // Boyahoy wins if both flags are set. For example, the Flurv build yields "?app=flurv" and
        // other builds "?app=belranix".
        return AppConfig.isBoyahoy ? ("?app=" + "boyahoy") : (AppConfig.isFlurv ? ("?app=" + "flurv") : ("?app=" + "belranix"));
    }

    /**
     * Loads the profile picture into shareImage and keeps a disk copy for sharing; setImageUrl
     * must be called before execute, since both overrides use that URL as the cache key.
     */
    class PictureLoadTask extends CachedImageTask {

        private String imageUrl;

        public PictureLoadTask(ActivityTaskHost activity, ImageView imageView) {
            super(activity, imageView);
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public Bitmap loadBitmap(String... urls) {
            Bitmap result = super.loadBitmap(urls);
            if (result != null) {
                // A loaded bitmap is written to the file cache under imageUrl, which showBitmap
                // then looks up; a null bitmap writes nothing.
                FileCache.getInstance().writeBitmap(result, getImageUrl(), false);
            }
            return result;
        }

        @Override
        public void showBitmap(Bitmap result) {
            super.showBitmap(result);

            // Only a cached file that exists is published; it becomes the Twitter media and
            // shareImageFile, which switches Google+ and Facebook to photo shares.
            if (getImageUrl() != null) {
                File file = FileCache.getInstance().getFile(getImageUrl());

                if (file != null && file.exists()) {
                    if (twitterHelper != null) {
                        twitterHelper.setMediaFile(file);
                    }
                    
                    shareImageFile = file;
                }
            }
        }
    }
    
    
    
    /**
     * Builds the picture URL and removes the MediaStore row of the previous share before
     * PictureLoadTask runs.
     */
    class PictureUrlTask extends AsyncTask<Void, Void, String> {

        private PictureUrlTask() {
        }
        
        @Override
        protected String doInBackground(Void... args) {
            
            String userPictureURL = UserService.getCurrentUser().getPictureUrl();
            boolean bRemoveUnusedCacheAndTempFiles = false;
            if ( userPictureURL != null ) {
                // The thumbnail variant is used: a picture URL "U" becomes "U_tn320.jpg", and the
                // cleanup below runs only when that thumbnail is already cached.
                userPictureURL += "_tn320.jpg";
                bRemoveUnusedCacheAndTempFiles = FileCache.getInstance().isCached(userPictureURL);
            } 
            
            // remove the previously shared image file from the media store
            if ( bRemoveUnusedCacheAndTempFiles ) {
                // If shareImageFile is still null or the delete fails, the exception is caught and
                // the URL is returned anyway.
                try {
                    // shareImageFile is defined if we have been able to find it earlier.  
                    getContentResolver().delete( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                      MediaStore.Images.Media.DATA + "=?", 
                      new String[]{ shareImageFile.getAbsolutePath() } );
                } catch ( Exception e ) {
                    // eat this exception
                }
            }
            return userPictureURL;
        }
        
        @Override
        protected void onPostExecute(String result) {
            showPicture(result);
        }
        
        
        protected void showPicture( String userPictureURL ) {
            super.onPostExecute(userPictureURL);

            // A null or empty URL, or one containing "default", shows the user's generated
            // background bitmap; this path does not set shareImageFile.
            if ( StringUtils.isNullOrEmpty(userPictureURL) || userPictureURL.contains("default") ) {
                shareImage.setImageBitmap(UserListItemHolder.defaultBackgroundBitmapForUser(UserService.getCurrentUser()));
            } else {
                // Start an async task to download the user's picture and set the image files
                PictureLoadTask pictureLoadTask = new PictureLoadTask(ShareBelranixID.this, shareImage);
                pictureLoadTask.setImageUrl(userPictureURL);
                pictureLoadTask.setCrossfade(true);
                pictureLoadTask.execute(new String[]{userPictureURL});
            }
            
            
        }
        
    }
    
}
