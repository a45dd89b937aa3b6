/*
 * Runs a shake-to-chat screen. A first shake or a tap starts a background search from the last
 * known location, or from the current user's stored coordinates. While it runs, the globe spins
 * fast and the background cycles through pastel gradients. The search result's status picks a
 * branch: 1 is a match, 2 is a recent match, and anything else is no match. The searching,
 * matchReady and matchPending flags decide what taps, shakes and the back key may do. The static
 * matchUserId and matchTime carry a found match through the 4-second delay and across a pause, so
 * onResume or FallbackTimer can open its profile.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.ResumeView;
import com.branovan.android.R;

import java.lang.ref.WeakReference;
import java.util.TreeSet;

/**
 * One instance owns the views, the shake detector and the handler; its inner tasks and runnables
 * change its fields directly on completion.
 */
public class ShakeToChatScreen extends EmptyFeature implements PageListener, ShakeDetector.ShakeListener {

    private FeatureActivity activity;
    /**
     * Set by startShake and cleared when a result, cancel or avatar load finishes; while true,
     * startShake returns at once, taps do nothing and the back key is swallowed.
     */
    private boolean searching;
    private MatchSearchTask searchTask;

    private User recentUser;
    public User matchedUser;
    private ShakeDetector shakeDetector;
    private ImageView earthImage;
    private View globeShadow;
    private TextView titleText;
    private TextView lowerText1;
    private TextView lowerText2;
    /**
     * True once a recent match's avatar is on the globe, which lets a tap open that user's profile
     * instead of shaking again.
     */
    private boolean matchReady = false;
    /**
     * Static so a found match outlives a pause; nonzero means a match that has not been opened
     * yet.
     */
    public static long matchUserId = 0;
    public static long matchTime = 0;
    /**
     * True between a found match and the 4-second timer opening it, so a tap cannot start a new
     * shake in that gap.
     */
    private boolean matchPending = false;
    private View contentView;

    private Handler handler;
    /**
     * -1 stops the gradient loop at its next tick; 0 to 3 picks the next frame in gradientFrames.
     */
    private int frameIndex = -1;
    private TransitionDrawable[] gradientFrames;
    /**
     * Holds the decoded map for reuse; onPause drops it, so the next loadMapBitmap decodes it
     * again.
     */
    private Bitmap mapBitmap;
    private ScrollingCircleDrawable globeDrawable;
    /**
     * User id seen at creation, compared in onResume to spot a change of logged-in user.
     */
    private long sessionUserId = 0;

    public ShakeToChatScreen(FeatureActivity act){
        this.activity = act;
    }
    @Override
    public View getView() {
        // Inflated once and reused, so listeners set in onResume and findViewById calls all act on
        // the same hierarchy.
        if (contentView == null) {
            contentView = activity.getLayoutInflater().inflate(R.layout.shake_to_chat, null);
        }
        return contentView;
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        this.sessionUserId = UserService.getCurrentUserId();
        if (!AppUtils.isTablet(context)) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Decoding the drawables and the map can run out of memory; the screen then shows a toast
        // and closes instead of crashing.
        try {
            handler = new Handler();
            shakeDetector = new ShakeDetector(activity);
            shakeDetector.setListener(this);

            Drawable pastelPink = activity.getResources().getDrawable(R.drawable.belranix_pastel_pink);
            Drawable pastelBlue = activity.getResources().getDrawable(R.drawable.belranix_pastel_blue);
            Drawable pastelYellow = activity.getResources().getDrawable(R.drawable.belranix_pastel_yellow);
            Drawable pastelGreen = activity.getResources().getDrawable(R.drawable.belranix_pastel_green);
            // Each frame ends on the colour the next starts from, and the last returns to pink, so
            // cycling pink, blue, yellow, green and back shows no jump.
            gradientFrames = new TransitionDrawable[]{ new TransitionDrawable(new Drawable[] { pastelPink, pastelBlue }),
                                                  new TransitionDrawable(new Drawable[] { pastelBlue, pastelYellow }),
                                                  new TransitionDrawable(new Drawable[] { pastelYellow, pastelGreen }),
                                                  new TransitionDrawable(new Drawable[] { pastelGreen, pastelPink }),
            };

            earthImage = (ImageView) findViewById(R.id.shakeToChatEarth);
            globeShadow = findViewById(R.id.shake_globe_shadow);

            Bitmap bitmap  = loadMapBitmap();
            globeDrawable = new ScrollingCircleDrawable(bitmap);
            // 200 is the idle spin; startShake raises it to 1000 while searching, and avatars set
            // it to 0.
            globeDrawable.setSpeed(200f);
            this.earthImage.setImageDrawable(globeDrawable);

            titleText = (TextView) findViewById(R.id.shakeToChatTitleText);
            lowerText1 = (TextView) findViewById(R.id.shakeToChatLowerText1);
            lowerText2 = (TextView) findViewById(R.id.shakeToChatLowerText2);

            showLeaveText();
        } catch (OutOfMemoryError e) {
            Toast.makeText(activity, R.string.not_enough_free_memory, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }


    @Override
    public void onDestroy(Context context) {
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {
    }

    @Override
    public void onResume(Context context) {
        // Any gradient tick still queued will see -1 and not repost itself.
        frameIndex = -1;

        // The current user id identifies the session. If it changed, the old search state no longer
        // applies.
        if(this.sessionUserId != 0 && this.sessionUserId != UserService.getCurrentUserId()){
            /* the user session changed while we were away, so reset the shake */
            this.sessionUserId = UserService.getCurrentUserId();
            // Clears flags and texts and turns shake detection back on for the new user.
            stopSearch(true);
        } else if (ShakeToChatScreen.matchUserId != 0) {
            /* we were matched while we were away; open the match if it has not timed out yet */
            if (System.currentTimeMillis() < matchTime + ChatFeature.getAnonymousDuration()) {
                searching = false;
                matchReady = false;

                AppUtils.openProfile(activity, ShakeToChatScreen.matchUserId, 33);
            }
            ShakeToChatScreen.matchUserId = 0;
        }
        // Lets taps start a shake again even if a 4-second timer was cut short by the pause.
        matchPending = false;

        ResumeViewStore.getInstance(activity).setResumeView(ResumeView.SHAKE_TO_CHAT);
        // The whole view, the globe and the lower text all share one listener, so a tap anywhere
        // acts the same; FallbackTimer removes the last two, and they are reattached here.
        getView().setOnClickListener(shakeClickListener);

        if (this.earthImage != null)
            this.earthImage.setOnClickListener(shakeClickListener);
        if (this.lowerText2 != null)
            this.lowerText2.setOnClickListener(shakeClickListener);
    }

    @Override
    public void onPause(Context context) {
        frameIndex = -1;
        mapBitmap = null;
        stopShakeDetection();
        // Cleanup runs only when the screen is on; if the pause came from the screen turning off,
        // a running search is left to finish.
        if (((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            searching = false;
            if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                    searchTask.cancel(true);

                    // The server-side cancel runs on its own thread instead of the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SoapCalls.cancelShakeToChat();
                        }
                    }).start();
            }
        }
    }

    /**
     * Called from onPostExecute for status 1, after stopSearch has already restarted detection and
     * stopped the gradient loop.
     */
    public void onMatchFound (UserMatch userMatch) {
        // we have a complete match, remember it and open it shortly

        matchReady = false;
        matchPending = true;
        searching = false;
        // Turns off again the detection that stopSearch just turned on, so a shake during the
        // handoff is ignored.
        stopShakeDetection();

        // Stored statically so onResume can still open this match if the activity pauses before
        // the timer fires.
        ShakeToChatScreen.matchUserId = userMatch.getUserIdMatch();
        ShakeToChatScreen.matchTime = System.currentTimeMillis();

        ChatFeature.anonymousTime = ShakeToChatScreen.matchTime;
        ChatFeature.setPendingUserId(ShakeToChatScreen.matchUserId);

        this.titleText.setText(R.string.connected);
        this.lowerText2.setText(getStringRes(R.string.we_found_you_a_match) + "\n" + getStringRes(R.string.shake_to_chat_get_ready));
        this.matchedUser = userMatch.getUser();
        showMatchAvatar();

        /* open the match after 4 seconds */
        handler.postDelayed(new FallbackTimer(this), 4000);
    }

    /**
     * searching is not cleared here; it stays true, blocking the back key and taps, until
     * showRecentAvatar or its AvatarLoadTask puts the avatar on the globe.
     */
    public void onRecentMatch (UserMatch recentMatch) {

        this.recentUser = recentMatch.getUser();

        showRecentAvatar();

        this.titleText.setText(R.string.sorry_frown);
        this.lowerText1.setText(getStringRes(R.string.shake_to_chat_no_match) + "\n" + activity.getString(R.string.shake_to_chat_shaking_recently, recentUser.getFirstName()));
        this.lowerText2.setText(R.string.shake_to_chat_shake_again_long);
    }

    /**
     * lowerText2 stays empty, as startShake left it.
     */
    public void onNoMatch () {
        searching = false;

        this.titleText.setText(R.string.sorry_frown);
        this.lowerText1.setText(getStringRes(R.string.shake_to_chat_no_match) + "\n" + getStringRes(R.string.shake_to_chat_shake_again));
    }

    /**
     * Order matters: resetShakeState sets the idle speed and stops the loop, then the speed is
     * raised to 1000 and frameIndex 0 restarts the gradient at pink to blue.
     */
    public void startShake(){
        if (searching) {
            return;
        }

        DebugLog.logDebug("belranix", "Shake, shake, shake!");

        resetShakeState();
        recentUser = null;
        matchedUser = null;
        globeDrawable.setBitmap(loadMapBitmap());
        globeDrawable.setSpeed(1000f);
        frameIndex = 0;
        frameAnimator.run();

        // Detection is off for the whole search, so further shakes cannot start a second task.
        stopShakeDetection();
        searching = true;

        searchTask = new MatchSearchTask();
        searchTask.execute();

        this.titleText.setText(R.string.shake_to_chat_searching);
        this.lowerText1.setText("");
        this.lowerText2.setText("");
    }

    /**
     * Decodes the map only on first use or after onPause cleared it.
     */
    private Bitmap loadMapBitmap(){
        if (mapBitmap == null){
            mapBitmap = ImageUtils.decodeResource(activity.getResources(), R.drawable.shake_map);
        }
        return mapBitmap;
    }

    /**
     * Removing the callback drops a queued tick, and frameIndex -1 stops one that has already
     * started; the globe goes back to the map at idle speed.
     */
    private void resetShakeState(){
        matchReady = false;
        matchPending = false;
        frameIndex = -1;
        handler.removeCallbacks(frameAnimator);

        globeDrawable.setBitmap(loadMapBitmap());
        globeDrawable.setSpeed(200f);
    }

    /**
     * Does not clear searching; each caller sets it itself. The texts are left unchanged when
     * showLeaveText is false, so onPostExecute can write the result texts.
     */
    public void stopSearch(boolean showLeaveText){
        resetShakeState();
        startShakeDetection();
        recentUser = null;
        matchedUser = null;

        if (showLeaveText)
            showLeaveText();
    }

    private void showLeaveText() {
        this.titleText.setText(R.string.shake_to_chat_exl);
        this.titleText.setVisibility(View.VISIBLE);
        this.lowerText1.setText("");
        this.lowerText2.setText("");
    }

    /**
     * Default picture URLs get a built-in thumbnail; other URLs come from the memory cache and may
     * be null on a miss.
     */
    private Bitmap getCachedAvatar(String avatarUrl) {
        if (UserListItemHolder.isDefaultPictureUrl(avatarUrl)) {
            return UserListItemHolder.defaultThumbnailBitmap(avatarUrl);
        }
        return ImageCache.getInstance().get(avatarUrl);
    }

    public void showRecentAvatar () {
        // The recent user's picture URL with "_tn320.jpg" appended is the key used for both the
        // cache lookup and the async load.
        final String avatarUrl = recentUser.getPictureUrl() + "_tn320.jpg";

        Bitmap preloadedAvatar = getCachedAvatar(avatarUrl);
        // On a cache hit the screen is ready at once; on a miss the default avatar shows and
        // AvatarLoadTask sets matchReady and clears searching when it finishes.
        if (preloadedAvatar != null) {
            matchReady = true;
            searching = false;
            showRecentAvatarOnGlobe(preloadedAvatar);
        } else {
            showRecentAvatarOnGlobe(getDefaultAvatar());
            new AvatarLoadTask().execute(avatarUrl);
        }
    }

    /**
     * Does not touch matchReady, so a tap during the 4-second wait still cannot open anything.
     */
    public void showMatchAvatar () {
        final String avatarUrl = matchedUser.getPictureUrl() + "_tn320.jpg";

        Bitmap preloadedAvatar = getCachedAvatar(avatarUrl);
        if (preloadedAvatar != null) {
            Bitmap scaled = scaleAvatar(preloadedAvatar);
            showMatchAvatarOnGlobe(scaled);
        } else {
            // On a miss the default avatar goes up now and the scaled picture replaces it when
            // ScaledAvatarLoadTask finishes.
            showRecentAvatarOnGlobe(getDefaultAvatar());
            new ScaledAvatarLoadTask().execute(avatarUrl);
        }
    }

    private void showRecentAvatarOnGlobe(Bitmap avatarBitmap){
        // Speed 0 stops the spin so the avatar stays still; a null bitmap falls back to the
        // default picture.
        globeDrawable.setSpeed(0);
        if (avatarBitmap != null)
            globeDrawable.setBitmap(avatarBitmap);
        else
            globeDrawable.setBitmap(getDefaultAvatar());
    }

    private void showMatchAvatarOnGlobe(Bitmap bitmap){
        globeDrawable.setSpeed(0);
        if (bitmap != null)
            globeDrawable.setBitmap(bitmap);
        else
            globeDrawable.setBitmap(getDefaultAvatar());
    }

    /**
     * Decodes a new bitmap on every call, with no caching.
     */
    protected Bitmap getDefaultAvatar(){
        return ImageUtils.decodeResource(activity.getResources(), R.drawable.default_unknown_tn65);
    }

    @Override
    public boolean onBackPressed(Context context) {
        // While searching, the back press is refused here and also consumed in onKeyDown.
        if (searching) {
            return false;
        }
        return super.onBackPressed(context);
    }

    public Bitmap scaleAvatar(Bitmap avatarBitmap) {
        // Scales to 320 by 320 without filtering; if no bitmap comes back, the original is used.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(avatarBitmap, 320, 320, false);
        return scaledBitmap != null ? scaledBitmap : avatarBitmap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, Context context) {
        if (keyCode == KeyEvent.KEYCODE_BACK && searching) {
            return true;
        }
        return false;
    }

    public void onPageShown() {
        startShakeDetection();
    }

    @Override
    public void onPageLoaded(int page) {
    }

    /** Its hosts call this when the screen shows: ShakeToChatActivity's onResume, MainActivity's page selection. */
    @Override
    public void onDataRefresh() {
        onPageShown();
    }

    private void startShakeDetection() {
        shakeDetector.startListening();
    }

    private void stopShakeDetection() {
        shakeDetector.stopListening();
    }

    @Override
    public void onShake(int shakeCount) {
        DebugLog.logDebug("skoutcommon", "Shake count: " + shakeCount);

        // Only a count of exactly 1 starts a search; higher counts from the same gesture are
        // ignored.
        if (shakeCount == 1){
            startShake();
        }
    }

    private Runnable frameAnimator = new Runnable() {
        @Override
        public void run() {
            // Worked example: with frameIndex 3 the green-to-pink frame plays, frameIndex wraps to
            // 0, and 2000 ms later pink to blue starts.
            if (frameIndex >= 0){
                TransitionDrawable frame = gradientFrames[frameIndex];
                frame.setCrossFadeEnabled(true);
                frame.resetTransition();
                frameIndex = (frameIndex + 1) % gradientFrames.length;
                View bgView = findViewById(R.id.shakeToChatLayout);
                // The layout is looked up on each tick, and the frame is reset before it is shown,
                // so it restarts from its first colour.
                bgView.setBackgroundDrawable(frame);

                int duration = 2000;
                frame.startTransition(duration);
                // The repost delay equals the fade length, so each fade ends as the next begins,
                // until frameIndex goes back to -1.
                handler.postDelayed(frameAnimator, duration);
            }
        }
    };

    class MatchSearchTask extends com.belranix.android.utils.AsyncTask<Void, Void, UserMatch> {

        @Override
        protected UserMatch doInBackground(Void... params) {

            Location lastLoc = LocationService.getLastLocation();
            if(lastLoc == null) {
                // With no fix available, a location named "no_provider" is built from the
                // profile's stored latitude and longitude.
                lastLoc = new Location("no_provider");
                User ourUser = UserService.getCurrentUser();
                lastLoc.setLatitude(ourUser.getLatitude());
                lastLoc.setLongitude(ourUser.getLongitude());
            }

            UserMatch userMatch = SoapCalls.shakeToChat(lastLoc);

            if (userMatch == null) {
                // no result, treat it as no match
                userMatch = new UserMatch(3, 0);
            }

            // Every status except 3, including 0, fetches the matched profile; if that fetch
            // fails, the result becomes status 3.
            if (userMatch.getStatus() != 3) {
                // reach out and retrieve user info

                User matchedUser = ProfileApi.getUser(userMatch.getUserIdMatch());
                if (matchedUser != null){
                    matchedUser.setIcebreakerBusy(false);
                    userMatch.setUser(matchedUser);
                }
                else {
                    userMatch = new UserMatch(3, 0);
                }
            }

            return userMatch;
        }

        @Override
        protected void onPostExecute(UserMatch userMatch) {

            // Resets the animation, restarts detection and clears both users before branching, but
            // keeps the texts for the branch to set.
            stopSearch(false);

            // Status 0, status 3 and null all show no match; 2 is a recent match, 1 a full match,
            // and any other value falls back to no match.
            if (userMatch == null || userMatch.getStatus() == 0 || userMatch.getStatus() == 3) {
                // no match
                onNoMatch();
            } else if (userMatch.getStatus() == 2){
                // recent match
                onRecentMatch(userMatch);
            } else if (userMatch.getStatus() == 1) {
                onMatchFound(userMatch);
            } else {
                onNoMatch();
            }


        }
        @Override
        protected void onCancelled() {
            // A cancelled search returns to the idle text; shake detection stays off until the
            // page is shown again.
            searching = false;
            // stopSearch turns detection on, so the stop must come after it for detection to stay
            // off.
            stopSearch(true);
            stopShakeDetection();
        }


    }

    /**
     * Scaling runs in the background, so the UI thread only receives the finished 320 by 320
     * bitmap.
     */
    class ScaledAvatarLoadTask extends BitmapCacheTask {
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap avatarBitmap = super.doInBackground(params);
            if (avatarBitmap != null){
                avatarBitmap = scaleAvatar(avatarBitmap);
            }
            return avatarBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap){
            showMatchAvatarOnGlobe(bitmap);
        }
    }

    /**
     * Finishing this load is what makes a recent match tappable and lets the back key work again.
     */
    class AvatarLoadTask extends BitmapCacheTask {

        @Override
        protected void onPostExecute(Bitmap bitmap){

            showRecentAvatarOnGlobe(bitmap);

            matchReady = true;
            searching = false;

        }
    }

    /**
     * Cache first; on a miss it preloads the URL and reads the cache again, returning null if that
     * still fails, which the subclasses turn into the default avatar.
     */
    abstract class BitmapCacheTask extends com.belranix.android.utils.AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap avatarBitmap = null;
            String avatarUrl = params[0];

            avatarBitmap = ImageCache.getInstance().get(avatarUrl);
            if (avatarBitmap == null) {
                ImageCache.getInstance().preload(avatarUrl);// not cached yet, load it and retry
                avatarBitmap = ImageCache.getInstance().get(avatarUrl);
            }
            return avatarBitmap;
        }
    }

    @Override
    public void onStart(Context context) {
        // The shadow background is set in onStart and removed in onStop, so it is held only while
        // the screen is started.
        globeShadow.setBackgroundResource(R.drawable.shake_globe_shadow);
    }

    @Override
    public void onStop(Context context) {
        globeShadow.setBackgroundDrawable(null);
    }

    class FallbackTimer implements Runnable {
        private WeakReference<ShakeToChatScreen> screenRef;

        /**
         * The screen is held through a WeakReference, and run returns early if it is gone or its
         * activity is finishing.
         */
        private FallbackTimer(ShakeToChatScreen screen) {
            screenRef = new WeakReference<ShakeToChatScreen>(screen);
        }

        @Override
        public void run() {
            // make sure the match has a message to chat on, then open it
            if (screenRef.get() == null || screenRef.get().activity.isFinishing())
                return;

            // The time is restamped when the timer fires, so the anonymous window and the
            // placeholder message count from the opening, not the search.
            ShakeToChatScreen.matchTime = System.currentTimeMillis();

            TreeSet<com.belranix.android.connector.Message> messages = MessagesCache.getInstance().getMessages(ShakeToChatScreen.matchUserId);
            // With no cached messages, a FAKE_ANONYMOUS message from the match to the current user
            // is inserted with empty text and id Long.MIN_VALUE, and marked read.
            if (messages == null || messages.size() == 0) {
                com.belranix.android.connector.Message message = new com.belranix.android.connector.Message();
                message.setMessageType(com.belranix.android.connector.Message.Type.FAKE_ANONYMOUS);
                message.setToUserId(UserService.getCurrentUser().getId());
                message.setFromUserId(ShakeToChatScreen.matchUserId);
                message.setMessage("");
                message.setTimestamp(ShakeToChatScreen.matchTime);
                message.setMessageId(Long.MIN_VALUE);
                message.setOrdered(true);
                message.setMessageAddedFrom(Message.ADDED_FROM_HISTORY_CALL);

                MessagesCache.getInstance().insertMessage(ShakeToChatScreen.matchUserId, message, true);
                MessagesCache.getInstance().markMessagesRead(ShakeToChatScreen.matchUserId);
            }

            ChatFeature.anonymousTime = ShakeToChatScreen.matchTime;

            // open profile on main thread
            screenRef.get().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Taps are detached so none can start a shake during the handoff; onResume
                    // reattaches them.
                    if (earthImage != null)
                        earthImage.setOnClickListener(null);

                    if (lowerText2 != null)
                        lowerText2.setOnClickListener(null);

                    AppUtils.openProfile(screenRef.get().activity, ShakeToChatScreen.matchUserId, 33);
                    // Cleared right after opening so onResume does not open the same match again;
                    // stopSearch then restores the idle text and detection.
                    ShakeToChatScreen.matchUserId = 0;
                    screenRef.get().stopSearch(true);
                }
            });
        }
    }

    private String getStringRes(int resId) {
        return activity.getString(resId);
    }

    private View.OnClickListener shakeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap opens the recent user's profile only when that avatar has loaded, and clears
            // the anonymous chat time first.
            if (matchReady && recentUser != null) {
                ChatFeature.anonymousTime = 0; // clear the anonymous chat time
                AppUtils.openProfile(activity, recentUser.getId(), 33);
			    stopSearch(true);
            } else {
                // Otherwise a tap starts a shake only when no search is running and no found match
                // is waiting to open.
                if(!matchPending && !searching)
                    startShake();
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (matchReady) {
                startShake();
            }
        }
    };
}
