/*
 * Looks up a single user by Belranix ID typed into a filtered text field, then shows either a
 * result card or a no-results panel. Pressing Enter, or an incoming find_belranix_id extra, calls
 * search, which cancels any unfinished SearchTask and starts a new one. Its onPostExecute inflates
 * the card, starts a PictureLoader for the photo and wires the card's chat and favorite buttons
 * back to onClick. FavoriteTask toggles the favorite flag on the server and rebinds the button.
 * The searchTask and pictureLoader fields hold the latest task of each kind, so a newer search can
 * cancel the older one.
 */
package com.belranix.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.editprofile.EditInfo;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlphanumericInputFilter;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.CachedImageTask;
import unnamed.CircleBitmapDrawable;
import unnamed.DisplayFormatter;
import unnamed.EventLogger;
import unnamed.FileCache;
import unnamed.UserCallback;
import unnamed.MessageSender;
import unnamed.MessagesCache;
import unnamed.NetworkHelper;
import unnamed.ProfileApi;
import unnamed.ActivityTaskHost;
import unnamed.StringUtils;

/**
 * Screen for looking up one user by Belranix ID. Searching only works once the current user has a
 * Belranix ID of their own; until then the screen offers to set one. The class listens to its own
 * four fades and commits view visibility when each one ends.
 */
public class FindByBelranixID extends FeatureActivity implements View.OnClickListener, View.OnKeyListener, Animation.AnimationListener {

    /**
     * Latest search started; search keeps it so it can cancel it if it is still running when a new
     * search begins.
     */
    SearchTask searchTask;
    /**
     * Photo load for the current result card. SearchTask.onPreExecute cancels it while unfinished,
     * so a load for a card about to be replaced does not keep running.
     */
    CachedImageTask pictureLoader;

    //Views
    EditText searchEditText;
    Button setIdButton, shareIdButton;
    ProgressBar progressBar;
    View descriptionContainer;
    private ViewGroup resultHolder;
    TextView descriptionView, titleView;
    RelativeLayout searchLayout;
    ImageView clearButton;

    //Animations
    AlphaAnimation descriptionFadeOut, descriptionFadeIn, resultFadeIn, resultFadeOut;

    /**
     * Shows the clear button only while the field holds text; INVISIBLE rather than GONE keeps its
     * layout space.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearButton.setVisibility(searchEditText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume because the ID can be set in EditInfo, which is opened from
        // this screen. With an ID, the share button shows and the field is enabled; without one,
        // the set button shows and the field is disabled.
        boolean isPopulated = !StringUtils.isNullOrEmpty(UserService.getCurrentUser().getBelranixID());
        setIdButton.setVisibility(isPopulated ? View.GONE : View.VISIBLE);
        shareIdButton.setVisibility(isPopulated ? View.VISIBLE : View.GONE);
        setTitle(AppUtils.getFormattedString(R.string.find_user_by_belranix_id));
        titleView.setText(AppUtils.getFormattedString(isPopulated ? R.string.search_by_belranix_id : R.string.set_your_belranix_id));
        descriptionView.setText(
                isPopulated ?
                        AppUtils.getFormattedStringRepeated(R.string.search_with_belranix_id_desc) :
                        AppUtils.getFormattedString(R.string.set_your_username_desc));
        searchEditText.setEnabled(isPopulated);
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // onCreate looks up views right after super.onCreate, so the layout set here has to be in
        // place by then.
        setContentView(R.layout.find_by_skoutid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWideLayouts();
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchEditText = (EditText) findViewById(R.id.search_by_username_edittext);
        searchEditText.setHint(AppUtils.getFormattedString(R.string.search_by_belranix_id));
        searchEditText.setOnKeyListener(this);
        searchEditText.setFilters(new InputFilter[] {new AlphanumericInputFilter(this)});
        searchEditText.addTextChangedListener(textWatcher);
        descriptionView = (TextView) findViewById(R.id.search_by_username_desc);
        titleView = (TextView) findViewById(R.id.search_by_username_title);
        setIdButton = (Button) findViewById(R.id.search_by_username_set_id_btn);
        setIdButton.setOnClickListener(this);
        setIdButton.setText(AppUtils.getFormattedString(R.string.set_your_belranix_id));
        shareIdButton = (Button) findViewById(R.id.search_by_username_share_id_btn);
        shareIdButton.setOnClickListener(this);
        shareIdButton.setText(AppUtils.getFormattedString(R.string.share_my_belranix_id));
        progressBar = (ProgressBar) findViewById(R.id.search_by_username_progress);

        //Create fade out animation
        descriptionFadeOut = new AlphaAnimation(1, 0);
        // All four fades last 500 ms and report to this activity. onAnimationEnd tells them apart
        // by identity and sets the lasting visibility, because an AlphaAnimation's alpha is not
        // kept after it ends by default.
        descriptionFadeOut.setDuration(500);
        descriptionFadeOut.setAnimationListener(this);
        //Create fade in animation
        descriptionFadeIn = new AlphaAnimation(0, 1);
        descriptionFadeIn.setDuration(500);
        descriptionFadeIn.setAnimationListener(this);
        //Create fade in animation
        resultFadeIn = new AlphaAnimation(0, 1);
        resultFadeIn.setDuration(500);
        resultFadeIn.setAnimationListener(this);
        //Create fade out animation
        resultFadeOut = new AlphaAnimation(1, 0);
        resultFadeOut.setDuration(500);
        resultFadeOut.setAnimationListener(this);

        descriptionContainer = findViewById(R.id.sbu_description_container);
        resultHolder = (ViewGroup) findViewById(R.id.sbu_result_holder);
        clearButton = (ImageView) findViewById(R.id.search_by_username_xbutton);
        clearButton.setOnClickListener(this);
        // Starts hidden because the field starts empty; textWatcher updates it once the text
        // changes.
        clearButton.setVisibility(View.INVISIBLE);


        // A find_belranix_id extra fills the field and searches at once, but only when the current
        // user already has an ID of their own.
        if (!StringUtils.isNullOrEmpty(UserService.getCurrentUser().getBelranixID()) && getIntent().hasExtra("find_belranix_id")) {
            searchEditText.setText(getIntent().getStringExtra("find_belranix_id"));
            search();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same handling as in onCreate, for an instance that is already running and receives a new
        // intent: the text is replaced and searched again.
        if (intent != null && !StringUtils.isNullOrEmpty(UserService.getCurrentUser().getBelranixID()) && intent.hasExtra("find_belranix_id")) {
            searchEditText.setText(intent.getStringExtra("find_belranix_id"));
            search();
        }
    }

    @Override
    public void onClick(View view) {
        // Single handler for the static buttons and for the views bound on each result card.
        // Result views carry their User in the tag, and a null tag makes the click do nothing.
        switch (view.getId()) {
            case R.id.search_by_username_result_layout:
                AnalyticsJsonBuilder.sendJson("skoutid.find.by.results.profile", AnalyticsJsonBuilder.buildDeviceVersionMessage());
                User userProfile = (User) view.getTag();
                if (userProfile != null) {
                    AppUtils.openProfile((Context) this, userProfile.getId(), 5);
                }
                break;
            case R.id.search_by_username_xbutton:
                clearSearch();
                break;
            case R.id.search_by_username_share_id_btn:
                EventLogger.getInstance().logEvent("Find By BelranixID - Share BelranixID Clicked");
                AnalyticsJsonBuilder.sendJson("skoutid.find.by.share", AnalyticsJsonBuilder.buildDeviceVersionMessage());
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                startActivity(new Intent(this, ShareBelranixID.class));
                break;
            case R.id.search_by_username_set_id_btn:
                // Offline, the click does nothing further. EditInfo opens only when
                // ensureProfileLoaded returns true.
                if (NetworkHelper.isOnlineOrNotify(view.getContext())) {
                    AnalyticsJsonBuilder.sendJson("skoutid.find.by.set", AnalyticsJsonBuilder.buildDeviceVersionMessage());
                    if (UserService.ensureProfileLoaded())
                        startActivity(new Intent(this, EditInfo.class));
                }
                break;
            case R.id.search_by_username_result_favorite_btn:
                User user = (User) view.getTag();
                if (user != null) {
                    // A fresh FavoriteTask runs for each click. Its non-cancelable progress dialog
                    // stays up until the request returns.
                    new FavoriteTask().execute(user);
                }
                break;
            case R.id.search_by_username_result_chat_btn:
                AnalyticsJsonBuilder.sendJson("skoutid.find.by.results.chat", AnalyticsJsonBuilder.buildDeviceVersionMessage());
                User u = (User) view.getTag();
                if (u != null) {
                    AppUtils.openIcebreakerOrChat(this, u.getId(), 33);
                }
                break;
        }
    }


    /**
     * The label follows the user's current favorite flag, and the tag lets onClick pass the User
     * to FavoriteTask. It is called for each new card and again after each successful toggle. On
     * the user's own profile the button is disabled and dimmed.
     */
    private void bindFavoriteButton(Button button, User user) {
        button.setText(user.isFavorite() ? R.string.remove_from_hotlist : R.string.favorite);
        button.setOnClickListener(this);
        button.setTag(user);

        if (user.isCurrentUser()) {
            button.setEnabled(false);
            dimButton(button);

        }
    }

    /**
     * Loads the result photo through CachedImageTask, writes each non-null bitmap to FileCache
     * under its URL, and shows it in the target view as a CircleBitmapDrawable.
     */
    class PictureLoader extends CachedImageTask {
        private ImageView targetView;

        public PictureLoader(ActivityTaskHost progressListener, ImageView imageView) {
            super(progressListener, imageView);
            targetView = imageView;
        }

        @Override
        public Bitmap loadBitmap(String... params) {
            // Only params[0] is used. A null bitmap is returned without being cached.
            Bitmap bmp = super.loadBitmap(params[0]);
            if (bmp != null) {
                FileCache.getInstance().writeBitmap(bmp, params[0], false);
            }
            return bmp;
        }

        @Override
        public void showBitmap(Bitmap bitmap) {
            Drawable drawable = new CircleBitmapDrawable(bitmap);
            targetView.setImageDrawable(drawable);
        }
    }

    /**
     * Sends the typed ID through MessageSender and builds the result UI from the returned User; a
     * null User means no match.
     */
    class SearchTask extends MessageSender {

        public SearchTask(String textToSend, UserCallback callback, boolean displayProgressDiaglog) {
            super(textToSend, callback, displayProgressDiaglog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cancels an unfinished photo load from the previous result before that card is
            // replaced.
            if (pictureLoader != null && pictureLoader.getStatus() != AsyncTask.Status.FINISHED) {
                pictureLoader.cancel(true);
                pictureLoader = null;
            }

            progressBar.setVisibility(View.VISIBLE);

            // Only a visible result is faded out; onAnimationEnd then sets the holder INVISIBLE.
            if (resultHolder.getVisibility() == View.VISIBLE) {
                resultHolder.startAnimation(resultFadeOut);
            }

            hideKeyboard();
        }

        @Override
        protected void onCancelled() {
            // Cancelling only clears the spinner. The previous result, which may be mid fade-out,
            // is left as it is.
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(User result) {
            super.onPostExecute(result);

            boolean found = (result != null);


            // Analytics: report whether the search found a user
            JSONObject msgJson = AnalyticsJsonBuilder.buildDeviceVersionMessage();
            // The success flag is nested under msg in the device-version message. A JSONException
            // only prints its trace, and the event is still sent.
            JSONObject msgExtraJson = new JSONObject();
            try {
                msgExtraJson.put("success", found);
                msgJson.put("msg", msgExtraJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsJsonBuilder.sendJson("skoutid.find.by.input", msgJson);

            progressBar.setVisibility(View.INVISIBLE);

            View resultLayout;
            if (found) {
                resultLayout = getLayoutInflater().inflate(R.layout.search_by_username_result, resultHolder, false);
                searchLayout.setBackgroundColor(getResources().getColor(R.color.white));

                //setup default image
                int defaultImage;
                // getSex is compared to exact strings. Any other value, including a different
                // case, gets the unknown placeholder.
                if (result.getSex().equals("Male")) {
                    defaultImage = R.drawable.default_male_tn65;
                } else if (result.getSex().equals("Female")) {
                    defaultImage = R.drawable.default_female_tn65;
                } else {
                    defaultImage = R.drawable.default_unknown_tn65;
                }

                ImageView resultImage = (ImageView) resultLayout.findViewById(R.id.sbu_result_user_pic);
                if (!StringUtils.isNullOrEmpty(result.getPictureUrl())) {
                    pictureLoader = new PictureLoader(FindByBelranixID.this, resultImage);
                    pictureLoader.setCrossfade(true);
                    pictureLoader.setPlaceholderResId(defaultImage);
                    // The thumbnail URL is the picture URL with _tn80.jpg appended. The
                    // placeholder shows until the load finishes, with crossfade turned on.
                    pictureLoader.execute(result.getPictureUrl() + "_tn80.jpg");
                } else {
                    resultImage.setImageResource(defaultImage);
                }

                resultLayout.setOnClickListener(FindByBelranixID.this);
                resultLayout.setTag(result);
                ((TextView) resultLayout.findViewById(R.id.sbu_result_name)).setText(result.getFirstNameOrDefaultValue() + ", " + result.getAge());
                TextView tv = (TextView) resultLayout.findViewById(R.id.sbu_result_location);
                // Teen users get no location line, and INVISIBLE keeps its space. Users who are
                // travelling get a small plane icon to the left of the location text.
                if (result.isTeen()) {
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setText(DisplayFormatter.getLocationString(result));
                    if (result.isUserTraveling()) {
                        Drawable d = resultLayout.getResources().getDrawable(R.drawable.passport_small_plane_icon);
                        if (d != null)
                            tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    }
                }

                TextView gender = (TextView) resultLayout.findViewById(R.id.sbu_result_gender);
                int sexId = result.getSexStringResourceId(R.string.askMe);
                // A value of -1 means there is no string for the user's sex, and the gender line
                // is removed from the layout.
                if (sexId != -1) {
                    gender.setText(sexId);
                    gender.setVisibility(View.VISIBLE);
                } else {
                    gender.setVisibility(View.GONE);
                }

                ImageView online = (ImageView) resultLayout.findViewById(R.id.sbu_result_user_online);
                if (result.isOnline()) {
                    online.setVisibility(View.VISIBLE);
                } else {
                    online.setVisibility(View.INVISIBLE);
                }

                //set counter
                TextView counter = (TextView) resultLayout.findViewById(R.id.sbu_result_user_counter);
                // The new-message count for this user comes from MessagesCache and is capped for
                // display. For example, 5 shows 5, 150 shows 99, and 0 or less hides the badge.
                int count = MessagesCache.getInstance().getNewMessageCount(result.getId());

                if (count > 0) {
                    String toDisplay = count > 99 ? "99" : "" + count;
                    counter.setText(toDisplay);
                    counter.setVisibility(View.VISIBLE);
                } else {
                    counter.setVisibility(View.INVISIBLE);
                }

                Button b;
                b = (Button) resultLayout.findViewById(R.id.search_by_username_result_chat_btn);
                b.setOnClickListener(FindByBelranixID.this);
                b.setTag(result);
                // Chat is disabled and dimmed when the result is the current user. Each search
                // inflates a fresh card, so the state never carries over to the next result.
                b.setEnabled(!result.isCurrentUser());
                if (!b.isEnabled()) {
                    dimButton(b);
                }

                b = (Button) resultLayout.findViewById(R.id.search_by_username_result_favorite_btn);
                bindFavoriteButton(b, result);
            } else {
                // With no match, the background switches to the regular colour and the no-users
                // message replaces the card.
                searchLayout.setBackgroundColor(getResources().getColor(R.color.background));
                resultLayout = getLayoutInflater().inflate(R.layout.search_by_username_no_results, resultHolder, false);
                ((TextView) resultLayout.findViewById(R.id.search_by_username_no_results)).setText(AppUtils.getFormattedString((R.string.skoutid_no_users_found)));
            }
            // The holder keeps one child: the previous card or message is dropped before the new
            // one is added.
            resultHolder.removeAllViews();
            resultHolder.addView(resultLayout);
            // On the first result, the description fades out while the holder fades in. Later
            // results only fade the holder in, because the description is already GONE unless
            // clearSearch brought it back.
            if (descriptionContainer.getVisibility() == View.VISIBLE) {
                descriptionContainer.startAnimation(descriptionFadeOut);
                resultHolder.startAnimation(resultFadeIn);
            } else {
                resultHolder.startAnimation(resultFadeIn);
            }
        }
    }

    /**
     * Toggles the result user's favorite state on the server behind a modal progress dialog.
     */
    class FavoriteTask extends AsyncTask<User, Void, Boolean> {
        ProgressDialog progressDialog;
        User user;

        @Override
        protected void onPreExecute() {
            // show progress
            progressDialog = new ProgressDialog(FindByBelranixID.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(User... params) {
            user = params[0];
            // The server call follows the flag as it is now: a favorite is removed, and any other
            // user is added.
            if (user.isFavorite()) {
                return ProfileApi.removeFavorite(user.getId());
            } else {
                return ProfileApi.addFavorite(user.getId());
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the local flag is flipped, the current user is refreshed, and any copy
            // cached in AppController is kept in step. On failure only the dialog is closed, and
            // the button keeps its old label.
            if (result) {
                user.setFavorite(!user.isFavorite());
                UserService.refreshCurrentUser(FindByBelranixID.this); //refresh our user object
                User user2 = AppController.getUser(user.getId());
                if (user2 != null) {
                    user2.setFavorite(user.isFavorite());
                }
                Button b;
                // The button is found through the activity, which works because the result holder
                // holds only one card.
                b = (Button) findViewById(R.id.search_by_username_result_favorite_btn);
                bindFavoriteButton(b, user);
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Focuses the field and asks for the soft keyboard with SHOW_IMPLICIT, which marks the request
     * as not made explicitly by the user.
     */
    private void showKeyboard() {
        if (searchEditText != null)
            searchEditText.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Focuses the field, then hides the soft keyboard using the field's window token.
     */
    private void hideKeyboard() {
        if (searchEditText != null)
            searchEditText.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        inputMgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Empties the field and reopens the keyboard. If a result is showing, it fades out while the
     * description fades back in.
     */
    private void clearSearch() {
        searchEditText.setText("");
        searchEditText.requestFocus();
        showKeyboard();
        if (resultHolder.getVisibility() == View.VISIBLE) {
            resultHolder.startAnimation(resultFadeOut);
            descriptionContainer.startAnimation(descriptionFadeIn);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;

        // Only the ACTION_DOWN of Enter searches, so one key press starts one search and not two.
        // Returning true consumes the event, so the field does not handle it as well.
        if (keyCode == KeyEvent.KEYCODE_ENTER && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            search();
            result = true;
        }

        return result;
    }

    private void search() {
        String str = searchEditText.getText().toString();

        // Any unfinished search is cancelled even when the new text is too short to send.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }

        // At least two characters are needed. For example, "a" cancels and sends nothing, while
        // "ab" starts a new SearchTask with its progress flag set.
        if (str.length() >= 2) {
            searchTask = new SearchTask(str, null, true);
            searchTask.execute();
        }
    }

    private void dimButton(Button b) {
        // An alpha of 128 out of 255 roughly halves the background's opacity.
        b.getBackground().setAlpha(128);
        b.setTextColor(Color.DKGRAY);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Take any action after completing the animation
        if (animation == descriptionFadeOut) { //user is searching
            descriptionContainer.setVisibility(View.GONE);
        } else if (animation == resultFadeIn) { //user found profile
            // After the fade-in the holder is set VISIBLE, which later lets onPreExecute and
            // clearSearch know that a result is showing.
            resultHolder.setVisibility(View.VISIBLE);
        } else if (animation == resultFadeOut) { //user is searching
            resultHolder.setVisibility(View.INVISIBLE);
        } else if (animation == descriptionFadeIn) {
            descriptionContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyWideLayouts();
    }

    /**
     * Caps the search bar, result holder and description at the wide-content width and centres
     * them. It runs in onCreate and after every configuration change.
     */
    private void applyWideLayouts() {
        centerView(R.id.search_layout, R.dimen.wide_content_max_width);
        centerView(R.id.sbu_result_holder, R.dimen.wide_content_max_width);
        centerView(R.id.sbu_description_container, R.dimen.wide_content_max_width);
    }
}
