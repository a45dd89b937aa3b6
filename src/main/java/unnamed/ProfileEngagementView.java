/*
 * Builds the row of engagement buttons on a profile screen and routes their clicks to user
 * actions. On another user's profile these are wink or say-hi, chat, favorite and more options; on
 * one's own they are edit, points and share. getView inflates one of three layouts (own, generic
 * say-hi, or other-user) and wires either the generic listener set with config-driven button
 * visibility or the full listener set with label binding. bindUser swaps in a new user and resets
 * per-user UI state. Favoriting, blocking, winking and unfriending run on plain threads started
 * from runnable fields that read the shared userId, while the local User object changes at once so
 * the UI updates without waiting. loadProfileImage and clearProfileImage fade a small circular
 * thumbnail in and out, gated by the thumbnailShown flag.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.BuyGifts;
import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.IcebreakerPopup;
import com.belranix.android.activities.ReportIssue;
import com.belranix.android.activities.editprofile.EditInfo;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.services.BackgroundChatSendingService;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one instance handles every engagement button, dispatching by
 * view id in onClick; it is also passed as the host to CachedImageTask when the thumbnail loads.
 */
public class ProfileEngagementView implements View.OnClickListener, ActivityTaskHost {
    /**
     * Always the Activity given to the constructor; several methods cast it back to Activity for
     * toasts, findViewById and startActivityForResult.
     */
    private Context activityContext;
    protected ProfileFeature profileFeature;
    /**
     * Id of the bound user, or -1 after bindUser(null). Every runnable field below reads this
     * field when it runs, not when it was created.
     */
    private long userId;
    /**
     * The User passed to bindUser, used by sendSayHi, the hotlist dialog and hasChatHistory; most
     * other methods look the user up again by userId through UserCache or AppController.
     */
    private User user;

    private LayoutInflater layoutInflater;
    /**
     * Kept so a row click in MoreOptionsAdapter can dismiss the dialog; set back to null after
     * dismissal.
     */
    private Dialog moreOptionsDialog;

    /**
     * Thumbnail that fades in under loadProfileImage; found lazily and reset to null when getView
     * inflates a new layout.
     */
    private ImageView profileImageView;
    /**
     * Thumbnail that fades out under clearProfileImage; the fade-out listener hides it when the
     * animation ends.
     */
    private ImageView previousProfileImage;
    /**
     * Visible only while IcebreakerChecker reports the bound user busy; see updateChatLock.
     */
    private ImageView chatLockIcon;

    /**
     * Both animations last 500 ms and are built once in initAnimations.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    /**
     * Index 0 holds the warning view found by clearProfileImage and index 1 the one found by
     * loadProfileImage; setIdButtonState updates whichever are already cached.
     */
    protected View[] warningViews = new View[2];
    /**
     * Visibility applied to every ID warning view. It starts VISIBLE only on one's own profile
     * when the current user's ID is blank, and setIdButtonState overwrites it.
     */
    private int warningVisibility = View.GONE;
    /**
     * Edit button label; setIdButtonState recolours it and switches its text between the set-ID
     * prompt and edit.
     */
    private TextView editText;
    private boolean isSelf = false;

    /**
     * Takes the inflater and context from the activity. isSelf stays fixed for the instance and
     * decides between own-profile and other-user layouts and labels.
     */
    public ProfileEngagementView(ProfileFeature profileFeature, Activity activity, boolean isSelf) {
        this.profileFeature = profileFeature;
        this.layoutInflater = activity.getLayoutInflater();
        this.activityContext = activity;
        this.isSelf = isSelf;
        // bindUser later overwrites this through setIdButtonState, using the bound user's ID
        // instead of the current user's.
        warningVisibility = isSelf && StringUtils.isBlank(UserService.getCurrentUser().getBelranixID()) ? View.VISIBLE : View.GONE;
        initAnimations();
    }

    /**
     * Returns an empty string when the user is not in UserCache, so dialogs and toasts are
     * formatted with a blank name instead of failing.
     */
    private String getUserFirstName() {
        return UserCache.getInstance().getUser(userId) != null ? UserCache.getInstance().getUser(userId).getFirstNameOrDefaultValue() : "";
    }

    /**
     * A null user sets userId to -1, which sendWinkRunnable treats as "no user". Both thumbnails are
     * hidden so the previous user's picture does not show.
     */
    public void bindUser(User user) {
        this.user = user;
        if (user != null) {
            this.userId = user.getId();
        } else {
            this.userId = -1;
        }

        // thumbnailShown is the "thumbnail shown" flag. loadProfileImage sets it,
        // clearProfileImage clears it, and while it is set the more and edit buttons scroll to the
        // top instead of acting. Resetting it here lets the next loadProfileImage run for the
        // newly bound user.
        thumbnailShown = false;

        if (previousProfileImage != null) {
            previousProfileImage.setVisibility(View.INVISIBLE);
        }

        if (profileImageView != null) {
            profileImageView.setVisibility(View.INVISIBLE);
        }

        // The ID warning and edit label follow the bound user's ID; a null user leaves them
        // unchanged.
        if (user != null)
            setIdButtonState(StringUtils.isBlank(user.getBelranixID()));

        // Re-applies the say-hi, chat and favorite arrangement for the new user if the other-user
        // button holder already exists.
        updateOtherButtons();
    }

    private void updateOtherButtons() {
        // Looked up through the profile feature instead of a stored view, so nothing happens until
        // that layout has been inflated.
        View otherView = profileFeature.findViewById(R.id.profile_engagement_buttons_other_holder);
        if (otherView != null)
            updateButtonVisibility(otherView);
    }


    private void refreshProfileFeature() {
        // Redraws the profile after a local change to the user's favorite or friend state.
        profileFeature.refreshUi(false, false);
    }

    /**
     * Binds labels for the non-generic layouts: the favorite label on others' profiles, the ID
     * warning on one's own, the wink or say-hello text, the chat lock icon and the edit label
     * reference.
     */
    private void bindEngagementViews(View convertView) {
        if (!isSelf) {
            updateFavoriteLabel(convertView);
        }

        if (isSelf) {
            // Expects the own-profile layout to contain this view; it is used without a null
            // check.
            View v = convertView.findViewById(R.id.profile_engagement_skoutid_warning_bottom);
            v.setVisibility(warningVisibility);
        }

        TextView winkText = (TextView) convertView.findViewById(R.id.profile_wink_txt);
        // Not every layout has the wink label, hence the null check.
        if (winkText != null)
            winkText.setText(isSayHiMode() ? R.string.say_hello : R.string.wink);

        bindChatLockIcon(convertView);
        editText = (TextView) convertView.findViewById(R.id.profile_edit_txt);
    }

    private void bindChatLockIcon(View convertView) {
        chatLockIcon = (ImageView) convertView.findViewById(R.id.profile_engagement_buttons_chat_lock);
        updateChatLock();
    }

    /**
     * Does nothing until bindChatLockIcon has found the icon; after that the icon is visible
     * exactly while an icebreaker is pending for userId.
     */
    public void updateChatLock() {
        if (chatLockIcon != null) {

            if (IcebreakerChecker.isIcebreakerBusy(userId))
                chatLockIcon.setVisibility(View.VISIBLE);
            else
                chatLockIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the favorite flag from the cached user, so the label follows the local toggle in
     * addFavorite and removeFavorite. A favorite shows the following text with the active icon;
     * otherwise the favorite text with the plain icon. An uncached user leaves the label as it is.
     */
    private void updateFavoriteLabel(View convertView) {
        User user = UserCache.getInstance().getUser(userId);
        if (user != null) {
            boolean favorite = user.isFavorite();
            TextView txtFavoriteLabel = (TextView) convertView.findViewById(R.id.profile_favorite_txt);
            txtFavoriteLabel.setText(favorite ? R.string.following : R.string.favorite);
            txtFavoriteLabel.setCompoundDrawablesWithIntrinsicBounds(0, favorite ? R.drawable.profile_actionbar_icon_padded_favorite_active : R.drawable.profile_actionbar_icon_padded_favorite, 0, 0);
        }
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.profile_wink:
                EventLogger.getInstance().logEvent("Profile - Wink Clicked", new String[0]);
                sendWink();
                break;
            case R.id.profile_say_hi_button:
                sendSayHi();
                break;
            case R.id.profile_chat:
            case R.id.profile_actionbar_chat:
                // Chat opens at once when canChat is false or an icebreaker is pending; otherwise
                // the profile picture nag comes first and chat opens only from its button. Either
                // way cancelHotlistDialog drops a pending hotlist prompt so it does not appear
                // after leaving for chat.
                if ((!canChat()) || IcebreakerChecker.isIcebreakerBusy(userId)) {
                    EventLogger.getInstance().logEvent("Profile - Chat Clicked", new String[0]);
                    openChat(v.getContext());
                    cancelHotlistDialog();
                } else
                    ProfilePicNag.showProfilePicNagWithListener(v.getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventLogger.getInstance().logEvent("Profile - Chat Clicked", new String[0]);
                            dialog.dismiss();
                            openChat(v.getContext());
                            cancelHotlistDialog();
                        }
                    });
                break;
            case R.id.profile_more:

                if (thumbnailShown)
                    profileFeature.scrollToTop();
                else
                    showMoreOptions(v.getContext());
                break;
            case R.id.profile_favorite:
                toggleFavorite(v.getContext());
                break;
            case R.id.profile_engagement_points:
                EventLogger.getInstance().logEvent("My Profile - Points Clicked", new String[0]);
                openPointsActivity(v.getContext());
                break;
            case R.id.profile_engagement_edit:
                EventLogger.getInstance().logEvent("My Profile - Edit Clicked", new String[0]);

                if (thumbnailShown)
                    profileFeature.scrollToTop();
                else
                    openEditProfile((BaseActivity) v.getContext());

                break;
            case R.id.profile_engagement_share:
                sharePhoto(v);
                break;
            default:
                break;
        }
    }
    
    /**
     * Queues a hi message, confirms it with a toast, swaps the say-hi button for the regular chat
     * and favorite buttons, and reports the quick chat to analytics. A sex value of 2 sends the
     * male say-hi setting, 1 the female one, and any other value sends nothing. Relies on the user
     * field, so bindUser must have received a non-null user.
     */
    private void sendSayHi() {
        sendHiMessage();
        showSaidHiToast();
        updateSayHiButtons();

        int userSex = UserService.getCurrentUser().getSexInt();
        if (2 == userSex) {
            AnalyticsJsonBuilder.sendQuickChatMessage(user.getId(), ServerConfigManager.getCurrentConfig().getSayHiSettingMale());
        } else if (1 == userSex) {
            AnalyticsJsonBuilder.sendQuickChatMessage(user.getId(), ServerConfigManager.getCurrentConfig().getSayHiSettingFemale());
        }
    }

    private void sendHiMessage() {
        String messageText = activityContext.getString(R.string.hi);
        Message message = new Message();
        // The message id comes from MessagesCache's minimum unsent id before the message is added
        // to that cache.
        message.setMessageId(MessagesCache.getInstance().getMinUnsentId());
        message.setTimestamp(new Date().getTime());
        message.setMessage(messageText);
        message.setFromUserId(UserService.getCurrentUserId());
        message.setToUserId(userId);
        message.setOrdered(true);
        MessagesCache.getInstance().addMessage(message, false, Message.ADDED_NEW_MESSAGE);
        message.setSendStatus(Message.SendStatus.Sending);

        // The intent carries no extras; the message is already in MessagesCache when the sending
        // service starts.
        activityContext.startService(new Intent(activityContext, BackgroundChatSendingService.class));
    }

    private void showSaidHiToast() {
        ToastHelper.showCustomToast((Activity) activityContext, R.layout.toast_said_hi, activityContext.getString(R.string.said_hi), R.drawable.profile_toast_sayhi_icon, Toast.LENGTH_SHORT);
    }

    /**
     * Applies the swap both in enterView, the layout last passed to loadProfileImage, and in the
     * activity's profile_engagement_buttons view; a null one is skipped.
     */
    private void updateSayHiButtons() {
        swapSayHiAndChatButtons(enterView);
        View view = ((Activity) activityContext).findViewById(R.id.profile_engagement_buttons);
        swapSayHiAndChatButtons(view);
    }

    /**
     * Acts only when the layout has a say-hi container, and then expects the chat, large chat and
     * favorite views to exist as well.
     */
    private void swapSayHiAndChatButtons(View parent) {
        if (parent != null) {
            View sayHiButton = parent.findViewById(R.id.say_hi_button_container);
            View chatButton = parent.findViewById(R.id.chat_button_container);
            View chatButtonXLarge = parent.findViewById(R.id.profile_actionbar_chat);
            View favoriteButton = parent.findViewById(R.id.profile_favorite);

            if (sayHiButton != null) {
                sayHiButton.setVisibility(View.GONE);
                chatButtonXLarge.setVisibility(View.GONE);
                chatButton.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports the open to analytics with source profile_button, then starts whichever points
     * activity class PointsActivityBase returns.
     */
    private void openPointsActivity(Context context) {
        AnalyticsJsonBuilder.sendJson("points.open.profile", AnalyticsJsonBuilder.buildSourceMessage("profile_button"));
        Intent intent = new Intent(context, PointsActivityBase.getActivityClass());
        context.startActivity(intent);
    }

    public void openEditProfile(BaseActivity activity) {
        openEditProfile(activity, false);
    }

    public void openEditProfile(BaseActivity activity, boolean isFromPhoto) {
        // Opens the editor for request code 5001 only when online, with NetworkHelper notifying
        // the user otherwise, and when the current profile is loaded.
        if (NetworkHelper.isOnlineOrNotify(activity) && UserService.ensureProfileLoaded()) {
            Intent intent = new Intent(activity, EditInfo.class);
            activity.launchForResult(intent, 5001);
        }

    }

    /**
     * Opens EditInfo with photo_upload set. The analytics JSON is best effort: a JSONException
     * only prints a trace and the launch still happens.
     */
    private void sharePhoto(View v) {
        if (NetworkHelper.isOnlineOrNotify(v.getContext())) {
            try {
                JSONObject obj = AnalyticsJsonBuilder.buildBaseMessage();
                obj.put("source", "profile");
                AnalyticsJsonBuilder.sendJson("buzzitem.add.open.profile.share", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            EventLogger.getInstance().logEvent("My Profile - Share Clicked", new String[0]);

            Intent intent = new Intent(v.getContext(), EditInfo.class);
            intent.putExtra("photo_upload", true);

            v.getContext().startActivity(intent);
        }
    }

    private void openChat(Context context) {
        // The context must be a FeatureActivity; 32 is passed through unchanged to
        // AppUtils.openIcebreakerOrChat.
        AppUtils.openIcebreakerOrChat((FeatureActivity) context, userId, 32);
    }

    /**
     * Picks add or remove from the cached user's current favorite flag, after clearing the update
     * flag; nothing happens if the user is not cached.
     */
    private void toggleFavorite(Context context) {
        User user = UserCache.getInstance().getUser(userId);

        if (user != null) {
            UserService.clearUpdateFlag();
            if (!user.isFavorite()) {
                EventLogger.getInstance().logEvent("Profile - Favorite Clicked", new String[0]);

                addFavorite(context, user);
            } else {
                EventLogger.getInstance().logEvent("Profile - Removed from Favorites", new String[0]);

                removeFavorite(context, user);
            }
        }
    }

    /**
     * The server call starts on a new thread while the local flag and follower count change at
     * once; for example a count of 10 shows as 9 immediately. cancelHotlistDialog runs first so a
     * prompt scheduled by a recent add does not follow the removal.
     */
    private void removeFavorite(Context context, User user) {
        cancelHotlistDialog();
        new Thread(removeFavoriteRunnable).start();

        user.setFavorite(false);
        user.setNumberOfUsersFavorited(user.getNumberOfUsersFavorited() - 1);

        refreshProfileFeature();
        showRemovedFromHotlist(context);
    }

    /**
     * Mirrors removeFavorite: the server call runs on a new thread, the local flag is set and the
     * count rises at once, for example from 10 to 11, then a toast confirms it.
     */
    private void addFavorite(Context context, User user) {
        new Thread(addFavoriteRunnable).start();

        user.setFavorite(true);
        user.setNumberOfUsersFavorited(user.getNumberOfUsersFavorited() + 1);

        refreshProfileFeature();
        ToastHelper.showIconToast((Activity) context, context.getString(R.string.favorited), R.drawable.profile_action_icon_favorite_active, Toast.LENGTH_SHORT);

        // Handler() binds to the calling thread's looper, so this must run on the UI thread. The
        // hotlist dialog appears 2000 ms later unless cancelHotlistDialog removes it first.
        handler = new Handler();
        handler.postDelayed(hotlistRunnable, 2000);
    }

    /**
     * Set by addFavorite and cleared by cancelHotlistDialog; it is null while no prompt has been
     * scheduled.
     */
    private Handler handler;

    /**
     * Kept as a field so removeCallbacks can match the very instance that was posted.
     */
    private Runnable hotlistRunnable = new Runnable() {
        public void run() {
            showHotlistDialog(activityContext);
        }
    };

    /**
     * Returns without a dialog if the activity is gone or finishing, so no dialog is shown on a
     * closing window, and for users whose isMeetMeUser is true. Yes opens gift purchase with the
     * same request code and analytics names as the gift entry in more options.
     */
    private void showHotlistDialog(final Context context) {
        if (activityContext == null || ((Activity) activityContext).isFinishing()) {
            return;
        }

        if (user != null && user.isMeetMeUser())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setTitle(R.string.profile_add_to_hotlist);
        // The first name fills two placeholders in the message string.
        builder.setMessage(context.getString(R.string.profile_you_added_to_hotlist_do_you_want_to_give, getUserFirstName(), getUserFirstName()));
        builder.setNegativeButton(R.string.common_no, null);
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BuyGifts.launch((FeatureActivity) context, userId, getUserFirstName(), 8329, "gifts.open.profile", "profile_button");
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showRemovedFromHotlist(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.ok, null);
        builder.setTitle(R.string.remove_from_hotlist);
        builder.setMessage(context.getString(R.string.profile_you_removed_from_hotlist, getUserFirstName())

        );

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With an icebreaker pending, IcebreakerPopup opens for result 7890 with icebreaker_wink as
     * the next action instead of a wink; otherwise, when online, the wink goes through
     * winkOrBlockCheck.
     */
    private void sendWink() {
        if (IcebreakerChecker.isIcebreakerBusy(userId)) {
            Intent intent = new Intent(activityContext, IcebreakerPopup.class);
            intent.putExtra("userId", userId);
            intent.putExtra("icebreaker_next_action", "icebreaker_wink");

            ((Activity) activityContext).startActivityForResult(intent, 7890);
        } else if (NetworkHelper.isOnlineOrNotify(activityContext)) {
            winkOrBlockCheck(activityContext, AppController.getUser(userId));
        }
    }

    private boolean thumbnailShown = false;

    /**
     * A blocked user gets an explanatory dialog and no wink. A null user is not treated as
     * blocked, so the wink proceeds; sendWinkRunnable only skips when userId is -1.
     */
    public void winkOrBlockCheck(Context context, User user) {
        if (user != null && user.isBlocked()) {
            showBlockedDialog(context);
        } else {
            // run is called directly on the current thread; the runnable starts the network thread
            // itself and moves to the UI thread for the view changes.
            new WinkRunnable((Activity) context).run();
        }
    }

    /**
     * Holds the activity weakly, so the UI update is skipped once the activity has been collected
     * or is finishing.
     */
    class WinkRunnable implements Runnable {
        private WeakReference<Activity> activityRef;

        public WinkRunnable(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        public void run() {
            // Started before the activity check, so the wink is sent even when the screen is
            // closing.
            new Thread(sendWinkRunnable).start();

            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            activityRef.get().runOnUiThread(new Runnable() {
                public void run() {
                    if (winkButton != null) {
                        // Dropping the listener stops further winks from this button, whose label
                        // then shows the winked or said-hello state.
                        winkButton.setOnClickListener(null);
                        TextView winkButtonText = (TextView) winkButton.findViewById(R.id.profile_wink_txt);
                        winkButtonText.setText(isSayHiMode() ? R.string.profile_said_hello : R.string.profile_winked);
                    }
                    showWinkedToast(activityRef.get());
                }
            });
        }
    }

    private void showBlockedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.ok, null);
        // The title uses the say-hello wording when winks are disabled in the server config.
        builder.setTitle(isSayHiMode() ? R.string.profile_could_say_hello : R.string.profile_could_not_wink);
        builder.setMessage(R.string.profile_you_blocked_this_user);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Set by updateButtonVisibility: true in the say-hi arrangement, where the favorite button is
     * hidden, and false in the favorite-and-chat one. MoreOptionsAdapter offers a favorite entry
     * only while it is true.
     */
    private boolean chatEnabled = false;

    /**
     * A null convertView inflates a fresh layout and forgets thumbnails from the previous one; a
     * reused view is rebound. isHiEnabled chooses between the generic listener set with button
     * visibility and the full listener set with label binding.
     */
    public View getView(ViewGroup parent, View convertView) {
        boolean isGenericDialog = isHiEnabled();
        if (convertView == null) {
            previousProfileImage = null;
            profileImageView = null;
            convertView = inflateEngagementLayout(parent, isSelf, isGenericDialog);
        }

        if (isGenericDialog) {
            setClickListeners(convertView);
            updateButtonVisibility(convertView);
        } else {
            bindClickListeners(convertView);
            bindEngagementViews(convertView);
        }
        return convertView;
    }

    /**
     * Always false on one's own profile. For another user it is true when either the male or the
     * female say-hi setting is hi or off, whatever the current user's sex; for example a null male
     * setting and a female setting of off gives true.
     */
    private boolean isHiEnabled() {
        boolean isHiEnabled = false;
        if (!isSelf) {
            String maleSetting = ServerConfigManager.getCurrentConfig().getSayHiSettingMale();
            String femaleSetting = ServerConfigManager.getCurrentConfig().getSayHiSettingFemale();

            isHiEnabled = "hi".equals(maleSetting) || "off".equals(maleSetting);
            isHiEnabled = isHiEnabled || "hi".equals(femaleSetting) || "off".equals(femaleSetting);
        }

        return isHiEnabled;
    }

    /**
     * Own profile gets the my layout; another user gets the generic or other layout. attachToRoot
     * is false, so the caller adds the view to its parent.
     */
    private View inflateEngagementLayout(ViewGroup parent, boolean isSelf, boolean isGenericDialog) {
        if (isSelf) {
            return layoutInflater.inflate(R.layout.profile_engagement_buttons_my, parent, false);
        } else {
            return isGenericDialog ? layoutInflater.inflate(R.layout.profile_engagement_buttons_generic, parent, false) : layoutInflater.inflate(R.layout.profile_engagement_buttons_other, parent, false);
        }
    }

    /**
     * Attaches this listener to whichever of the eight ids exist in the layout and skips absent
     * ones, so one list serves every layout.
     */
    private void setClickListeners(View parent) {
        int[] ids = new int[]{R.id.profile_more, R.id.profile_favorite, R.id.profile_chat, R.id.profile_engagement_edit,
                R.id.profile_engagement_points, R.id.profile_engagement_share, R.id.profile_say_hi_button, R.id.profile_actionbar_chat};

        for (int id : ids) {
            View v = parent.findViewById(id);
            if (v != null)
                v.setOnClickListener(this);
        }
    }

    /**
     * Runs on a worker thread. Unhides the user in UserFlagsCache, sends the wink, then starts
     * LoadChatHistoryTask for the user with the arguments 0 and 5 passed through.
     */
    private Runnable sendWinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (userId != -1) {
                UserFlagsCache.getInstance().setHidden(userId, false);
                ChatActions.sendWink(userId);
                new LoadChatHistoryTask(userId, 0).execute(new Integer[]{5});
            }
        }
    };

    /**
     * Chooses the arrangement from the say-hi setting matching the current user's sex value: 2
     * reads the male setting and 1 the female. Chat history then forces arrangement 1. Trace: sex
     * 2, male setting hi, no history gives 0; the same with a last message gives 1; sex 2 with any
     * other setting and no history leaves the buttons untouched. Expects all four button views to
     * exist for arrangements 0 and 1.
     */
    private void updateButtonVisibility(View parent) {
        int userSex = UserService.getCurrentUser().getSexInt();

        String maleSetting = ServerConfigManager.getCurrentConfig().getSayHiSettingMale();
        String femaleSetting = ServerConfigManager.getCurrentConfig().getSayHiSettingFemale();

        View favoriteButton = parent.findViewById(R.id.profile_favorite);
        View chatXLargeButton = parent.findViewById(R.id.profile_actionbar_chat);
        View chatButton = parent.findViewById(R.id.chat_button_container);
        View sayHiButton = parent.findViewById(R.id.say_hi_button_container);

        // 0: say hi and large chat button, 1: favorite and chat button, -1: leave as is
        int configuration = -1;
        if (2 == userSex) {
            if ("hi".equals(maleSetting)) {
                configuration = 0;
            } else if ("off".equals(maleSetting)) {
                configuration = 1;
            }
        } else if (1 == userSex) {
            if ("hi".equals(femaleSetting)) {
                configuration = 0;
            } else if ("off".equals(femaleSetting)) {
                configuration = 1;
            }
        } else {
            // Any other sex value only logs; the history check below can still select arrangement
            // 1.
            Log.e(ProfileEngagementView.class.getSimpleName(), "INVALID BUTTONS STATE");
        }

        if (hasChatHistory()) {
            configuration = 1;
        }

        switch (configuration) {
            case 0:
                chatXLargeButton.setVisibility(View.VISIBLE);
                sayHiButton.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);

                chatEnabled = true;
                break;
            case 1:
                chatXLargeButton.setVisibility(View.GONE);
                sayHiButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.VISIBLE);
                chatButton.setVisibility(View.VISIBLE);

                chatEnabled = false;
                break;
            default:
                break;
        }

        // The favorite label is refreshed whenever the favorite button may be visible, including
        // when the arrangement was left untouched.
        if (configuration != 0) {
            updateFavoriteLabel(parent);
        }
    }

    /**
     * Uses the bound user field. True if that user carries a last message or MessagesCache holds
     * at least one message for it; false when no user is bound.
     */
    private boolean hasChatHistory() {
        boolean hasHistory = false;
        if (user != null) {
            if (user.getLastMessage() != null) {
                hasHistory = true;
            } else if ((MessagesCache.getInstance().getMessages(user.getId()) != null) && (MessagesCache.getInstance().getMessages(user.getId()).size() > 0)) {
                hasHistory = true;
            }
        }
        return hasHistory;
    }

    /**
     * Rows handle their own clicks, so the choice listener is null and no item is preselected
     * (-1). The created dialog is stored so a row click can dismiss it.
     */
    private void showMoreOptions(Context context) {
        MoreOptionsAdapter adapter = new MoreOptionsAdapter(context);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setInverseBackgroundForced(true);
        dialog.setTitle(context.getString(R.string.more_options));
        dialog.setSingleChoiceItems(adapter, -1, null);

        moreOptionsDialog = dialog.create();
        moreOptionsDialog.setCanceledOnTouchOutside(true);
        moreOptionsDialog.show();
    }

    private void giftFromActivity(FeatureActivity context) {
        // Same gift launch as the hotlist prompt, with request code 8329.
        BuyGifts.launch(context, userId, getUserFirstName(), 8329, "gifts.open.profile", "profile_button");
    }

    /**
     * Sends the block request for userId. Started by blockUser once a block is
     * confirmed.
     */
    private Runnable blockUserRunnable = new Runnable() {
        public void run() {
            ContactRestCalls.blockUser(userId);
        }
    };

    /**
     * Sends the unblock request; confirmUnblock starts it after clearing the local blocked flag.
     */
    private Runnable unblockRunnable = new Runnable() {
        public void run() {
            ContactRestCalls.unblockUser(userId);
        }
    };

    /**
     * Wires the own and other-user layouts. The wink button is remembered for WinkRunnable and is
     * hidden instead of wired when the server config disables it.
     */
    private void bindClickListeners(View parent) {
        winkButton = parent.findViewById(R.id.profile_wink);

        if (ServerConfigManager.getCurrentConfig().isWinkButtonEnabled()) {
            if (winkButton != null)
                winkButton.setOnClickListener(this);
        } else if (winkButton != null) {
            winkButton.setVisibility(View.GONE);
        }

        View moreButton = parent.findViewById(R.id.profile_more);
        if (moreButton != null)
            moreButton.setOnClickListener(this);

        View favoriteButton = parent.findViewById(R.id.profile_favorite);
        if (favoriteButton != null)
            favoriteButton.setOnClickListener(this);

        View chatButton = parent.findViewById(R.id.profile_chat);
        if (chatButton != null)
            chatButton.setOnClickListener(this);


        View editButton = parent.findViewById(R.id.profile_engagement_edit);
        if (editButton != null)
            editButton.setOnClickListener(this);

        View pointsButton = parent.findViewById(R.id.profile_engagement_points);
        if (pointsButton != null) {
            pointsButton.setOnClickListener(this);
        }

        View shareButton = parent.findViewById(R.id.profile_engagement_share);
        if (shareButton != null)
            shareButton.setOnClickListener(this);
    }

    private void showWinkedToast(Context context) {
        // Uses the say-hello wording when winks are disabled, with the user's first name, or an
        // empty string if the user is not cached.
        String msg = context.getString(isSayHiMode() ? R.string.profile_you_said_hello_to : R.string.profile_you_winked_at, getUserFirstName());

        ToastHelper.showIconToast((Activity) context, msg, R.drawable.profile_action_icon_wink, Toast.LENGTH_SHORT);
    }

    /**
     * If the user is a favorite, starts the favorite removal, then marks the block locally through
     * UserBlocker and sends the block request. The two requests run on separate threads, so their
     * order is not fixed.
     */
    private void blockUser(View parent) {
        User blockedUser = AppController.getUser(userId);

        if (blockedUser != null) {
            if (blockedUser.isFavorite()) {
                new Thread(removeFavoriteRunnable).start();
            }
            UserBlocker.blockUser(userId);
            new Thread(blockUserRunnable).start();
        }
    }

    /**
     * Started by addFavorite on a worker thread; besides the API call it unhides the user and asks
     * Contacts to refresh.
     */
    private Runnable addFavoriteRunnable = new Runnable() {
        public void run() {
            ProfileApi.addFavorite(userId);
            UserFlagsCache.getInstance().setHidden(userId, false);
            Contacts.requestRefresh();
        }
    };

    /**
     * Started by removeFavorite and by blockUser when the blocked user was a favorite.
     */
    private Runnable removeFavoriteRunnable = new Runnable() {
        public void run() {
            ProfileApi.removeFavorite(userId);
            Contacts.requestRefresh();
        }
    };

    /**
     * Started by confirmRemoveFriend after the local friend flag has been cleared.
     */
    private Runnable removeFriendRunnable = new Runnable() {
        public void run() {
            ContactRestCalls.removeFriend(userId);
            Contacts.requestRefresh();
            UserService.clearUpdateFlag();
        }
    };

    /**
     * Fade-in goes from 0 to 1 and fade-out from 1 to 0, each over 500 ms. Because the alpha is
     * not kept after an AlphaAnimation ends, the fade-out listener hides previousProfileImage so
     * it does not pop back to full opacity.
     */
    private void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(500);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (previousProfileImage != null)
                    previousProfileImage.setVisibility(View.INVISIBLE);
            }
        });
    }

    private ImageView findProfileImage(View parent) {
        // Both thumbnail fields are found through this one id in whichever layout is passed.
        return (ImageView) parent.findViewById(R.id.profile_engagement_buttons_profile_image);
    }

    /**
     * enterView is the layout last passed to loadProfileImage and is reused by updateSayHiButtons;
     * exitView records the layout last passed to clearProfileImage.
     */
    private View enterView = null;
    private View exitView = null;

    /**
     * Runs only when no thumbnail is currently shown. enterView is remembered so
     * updateSayHiButtons can swap buttons in this same layout later. Every path that ends up
     * showing nothing resets thumbnailShown, so clearProfileImage then does nothing.
     */
    public void loadProfileImage(View parent) {
        if (!thumbnailShown) {
            enterView = parent;
            thumbnailShown = true;

            User user = UserCache.getInstance().getUser(userId);
            if ((parent != null) && (user != null)) {
                // In landscape no thumbnail is shown and the flag is reset, so a later call can
                // try again.
                if (activityContext != null && activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    thumbnailShown = false;
                } else if (!StringUtils.isBlank(user.getPictureUrl())
                        && !user.getPictureUrl().contains("default_male") && !user.getPictureUrl().contains("default_female")) {
                    if (isSelf) {
                        // The warning view is cached in index 1 on first use and gets the current
                        // warningVisibility each time.
                        if (warningViews[1] == null)
                            warningViews[1] = parent.findViewById(R.id.profile_engagement_skoutid_warning_bottom);
                        warningViews[1].setVisibility(warningVisibility);
                    }

                    if (profileImageView == null)
                        profileImageView = findProfileImage(parent);

                    if (profileImageView != null) {
                        // The thumbnail URL is the picture URL plus _tn80.jpg; a picture URL
                        // ending in /abc requests /abc_tn80.jpg.
                        String url = user.getPictureUrl() + "_tn80.jpg";

                        profileImageView.setVisibility(View.VISIBLE);
                        // A cached bitmap shows at once with the fade-in; otherwise
                        // CachedImageTask loads it in the background with crossfade enabled.
                        if (ImageCache.getDefault().isLoaded(url)) {
                            profileImageView.setImageDrawable(new CircleBitmapDrawable(ImageCache.getDefault().get(url)));
                            profileImageView.startAnimation(fadeInAnimation);
                        } else {
                            CachedImageTask task = new CachedImageTask(this, profileImageView, true);
                            task.setCrossfade(true);
                            task.execute(new String[]{url});
                        }
                    }
                } else {
                    thumbnailShown = false;
                }
            }
        }
    }

    /**
     * Acts only while a thumbnail is shown. It clears the flag, reapplies the warning visibility
     * and fades out the thumbnail, using the same _tn80.jpg URL that loadProfileImage requested.
     */
    public void clearProfileImage(View parent) {
        if (thumbnailShown) {
            exitView = parent;
            thumbnailShown = false;

            User user = UserCache.getInstance().getUser(userId);
            if (user != null) {

                if (isSelf) {
                    if (warningViews[0] == null)
                        warningViews[0] = parent.findViewById(R.id.profile_engagement_skoutid_warning_bottom);
                    warningViews[0].setVisibility(warningVisibility);
                }

                if (previousProfileImage == null)
                    previousProfileImage = findProfileImage(parent);

                if (previousProfileImage != null) {
                    String url = user.getPictureUrl() + "_tn80.jpg";
                    Bitmap bitmap = ImageCache.getDefault().get(url);
                    // If the bitmap is not in the cache, the view keeps whatever drawable it had
                    // and still fades out.
                    if (bitmap != null)
                        previousProfileImage.setImageDrawable(new CircleBitmapDrawable(bitmap));

                    previousProfileImage.startAnimation(fadeOutAnimation);
                }
            }
        }
    }

    /**
     * Builds the option list once, at construction, from the cached user's state; an uncached user
     * gives an empty list. Each item is an option constant, and rows dispatch their own clicks by
     * the id stored in their view holder.
     */
    class MoreOptionsAdapter extends ArrayAdapter<Integer> implements View.OnClickListener {
        private Context context;

        public MoreOptionsAdapter(Context context) {
            super(context, R.layout.more_options_item, R.id.txt_option);
            this.context = context;

            User user = UserCache.getInstance().getUser(userId);
            if (user != null) {
                // Favorite is offered only for a non-favorite, and only while chatEnabled shows
                // that the favorite button itself is hidden.
                if (!user.isFavorite() && chatEnabled) {
                    add(OPTION_GIVE_FAVORITE);
                }

                if (!user.isMeetMeUser()) {
                    add(OPTION_GIVE_GIFT);
                }

                if (user.isFriend()) {
                    add(OPTION_REMOVE_FRIEND);
                }

                // Block is offered for every cached user; getView switches its label to unblock
                // when the user is already blocked.
                add(OPTION_BLOCK_USER);

                if (!user.isMeetMeUser()) {
                    add(OPTION_REPORT);
                }
            }
        }

        /**
         * Option ids stored as list items. Their values only need to be distinct, since rows
         * appear in the order they are added, not in id order.
         */
        private static final int OPTION_BLOCK_USER = 2;
        private static final int OPTION_GIVE_FAVORITE = 0;
        private static final int OPTION_GIVE_GIFT = 1;
        private static final int OPTION_REPORT = 3;
        private static final int OPTION_REMOVE_FRIEND = 4;

        /**
         * Stored in the row's tag. optionId is rewritten on every bind, so a recycled row
         * dispatches the option it currently shows.
         */
        class OptionViewHolder {
            int optionId;
            TextView label;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.more_options_item, null);
                // Minimum row height is 70 dp, converted to pixels.
                convertView.setMinimumHeight(AppUtils.dpToPx(70.0F));

                OptionViewHolder holder = new OptionViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.txt_option);
                convertView.setTag(holder);

                // The listener is set only when the row is created; the holder's optionId tells
                // onClick which option the row carries.
                convertView.setOnClickListener(this);
            }

            OptionViewHolder holder = (OptionViewHolder) convertView.getTag();

            int optionId = getItem(position).intValue();
            holder.optionId = optionId;

            switch (optionId) {
                case OPTION_GIVE_GIFT:
                    holder.label.setText(R.string.give_gift);
                    break;
                case OPTION_GIVE_FAVORITE:
                    holder.label.setText(parent.getContext().getString(R.string.favorite));
                    break;
                case OPTION_BLOCK_USER:
                    // Reads the blocked flag at bind time, so the label matches the user's current
                    // state.
                    User user = AppController.getUser(userId);
                    if (user != null && user.isBlocked())
                        holder.label.setText(R.string.unblock_user);
                    else
                        holder.label.setText(R.string.block_user);
                    break;
                case OPTION_REMOVE_FRIEND:
                    holder.label.setText(parent.getContext().getString(R.string.remove_friend));
                    break;
                case OPTION_REPORT:
                // Report and any unknown id both fall through to the report label.
                default:
                    holder.label.setText(R.string.report_user);
            }

            return convertView;
        }

        /**
         * Closes the dialog before acting; a failure while dismissing is ignored so the chosen
         * action still runs.
         */
        public void onClick(View v) {
            if (moreOptionsDialog != null) {
                try {
                    moreOptionsDialog.dismiss();
                    moreOptionsDialog = null;
                } catch (Exception ignore) {
                }
            }

            OptionViewHolder holder = (OptionViewHolder) v.getTag();
            int optionId = holder.optionId;
            switch (optionId) {
                case OPTION_GIVE_GIFT:
                    EventLogger.getInstance().logEvent("Profile - Give GIft Clicked", new String[0]);

                    // The context kept from the constructor must be a FeatureActivity for the gift
                    // launch.
                    giftFromActivity((FeatureActivity) context);
                    break;
                case OPTION_GIVE_FAVORITE:
                    // Goes through toggleFavorite, which adds the favorite because this option is
                    // offered only for non-favorites.
                    toggleFavorite(getContext());
                    break;
                case OPTION_BLOCK_USER:
                    User blockedUser = AppController.getUser(userId);
                    if (blockedUser != null) {
                        if (!blockedUser.isBlocked())
                            confirmBlock(v);
                        else
                            confirmUnblock(v);
                    }
                    break;
                case OPTION_REMOVE_FRIEND:
                    confirmRemoveFriend(v);
                    break;
                case OPTION_REPORT:
                    ReportIssue.startUserReport(getContext(), userId);
                    break;
                default:
                    break;
            }
        }

        /**
         * Yes clears the friend flag locally, marks flirts for reload and refreshes the profile
         * while the server removal runs on another thread; no just closes the dialog. Nothing is
         * shown if the user is not in AppController.
         */
        private void confirmRemoveFriend(View view) {
            final User friend = AppController.getUser(userId);
            if (friend != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(R.string.ok, null);
                builder.setTitle(R.string.profile_remove);
                builder.setMessage(view.getContext().getString(R.string.profile_are_you_sure_remove_friend,
                        getUserFirstName()));
                builder.setNegativeButton(R.string.common_no, null);
                builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppController.setShouldReloadFlirts(true);
                        friend.setFriend(false);
                        new Thread(removeFriendRunnable).start();

                        refreshProfileFeature();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        /**
         * Yes clears the blocked flag on the AppController copy of the user, flags flirts and
         * notifications for reload, resets caches through CacheReset, then sends the unblock
         * request on a new thread.
         */
        private void confirmUnblock(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setInverseBackgroundForced(true);
            builder.setTitle(R.string.profile_unblock);
            builder.setMessage(view.getContext().getString(R.string.profile_do_you_want_to_unblock, getUserFirstName()));
            builder.setNegativeButton(R.string.common_no, null);
            builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppController.getUser(userId).setBlocked(false);
                    AppController.setShouldReloadFlirts(true);
                    NotificationActionListener.setReloadPending(true);
                    CacheReset.reset();
                    new Thread(unblockRunnable).start();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Yes logs the block and runs blockUser, which looks the user up again by userId.
         */
        private void confirmBlock(final View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setInverseBackgroundForced(true);
            builder.setTitle(R.string.profile_block);
            builder.setMessage(v.getContext().getString(R.string.profile_do_you_want_to_block, getUserFirstName()));
            builder.setNegativeButton(R.string.common_no, null);
            builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EventLogger.getInstance().logEvent("Profile - User Blocked", new String[0]);

                    blockUser(v);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Removes the pending prompt and drops the handler; does nothing when no prompt was scheduled.
     * A prompt already on screen stays open.
     */
    public void cancelHotlistDialog() {
        if (handler != null) {
            handler.removeCallbacks(hotlistRunnable);
            handler = null;
        }
    }

    /**
     * Stores the visibility so warning views found later by loadProfileImage or clearProfileImage
     * use it, and updates any views already bound. For example true shows the warnings and turns
     * the edit label into the red set-ID prompt; false hides them and restores the edit text and
     * colour.
     */
    public void setIdButtonState(boolean idMissing) {
        this.warningVisibility = idMissing ? View.VISIBLE : View.GONE;

        if (warningViews[0] != null)
            warningViews[0].setVisibility(warningVisibility);
        if (warningViews[1] != null)
            warningViews[1].setVisibility(warningVisibility);

        if (editText != null) {
            if (idMissing) {
                editText.setTextColor(activityContext.getResources().getColor(R.color.belranix_pastel_red));
                editText.setText(R.string.set_id);
            } else {
                editText.setTextColor(activityContext.getResources().getColor(R.color.separator_text));
                editText.setText(R.string.edit);
            }
        }
    }

    /**
     * Found by bindClickListeners; WinkRunnable relabels it and removes its listener after a wink.
     */
    private View winkButton;

    /**
     * True only when chat is enabled in the server config, the current user is loaded, a profile
     * picture is needed and the nag is not disabled; onClick shows the picture nag before chat in
     * exactly this case.
     */
    private boolean canChat() {
        return ServerConfigManager.getCurrentConfig().isChatFeatureEnabled() && UserService.isCurrentUserLoaded() && ProfilePicNag.needsProfilePic() && !ProfilePicNag.isNagDisabled();
    }

    /**
     * With winks disabled in the server config, wink labels, dialogs and toasts use the say-hello
     * wording instead.
     */
    private boolean isSayHiMode() {
        return !ServerConfigManager.getCurrentConfig().isWinkEnabled();
    }
}
