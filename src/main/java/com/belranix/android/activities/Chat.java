/*
 * Hosts a single chat conversation and hands most chat work to a ChatFeature, adding a banner ad
 * whose container is chosen from server config. The other user's id comes from the intent's
 * "userID" extra and is also written to the saved state, so a recreated activity can restore it
 * before loadIntent passes it to openChat. initExtensions registers the menu actions, the banner
 * feature and the chat, then adds the ad holder view; onResume later positions the banner using
 * the view ids and flags that addAdLayout stored. Keyboard callbacks record whether the soft input
 * is up, and the Home button uses that to hide the keyboard and delay going back.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.belranix.android.activityfeatures.adwhirl.AdHolderLayout;
import com.belranix.android.activityfeatures.adwhirl.ChatAdPlacement;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.HashMap;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppUtils;
import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.ChatEntry;
import unnamed.ChatFeature;
import unnamed.HeaderComponent;
import unnamed.MainPopupManager;
import unnamed.MenuAction;
import unnamed.NativeMenuManager;
import unnamed.SoftKeyboardListener;
import unnamed.ServerConfigManager;
import unnamed.DebugLog;
import unnamed.ToolbarFeature;

public class Chat extends FeatureActivity implements SoftKeyboardListener, MenuAction {
    
    /**
     * anchorViewId and buttonsViewId are set by addAdLayout for the chosen placement and read in
     * onResume to position the banner; buttonsViewId is -1 for TOP and BOTTOM.
     */
    private int anchorViewId;
    private int buttonsViewId;
    private BannerAdFeature bannerAdFeature;
    /**
     * Created with the field, so it exists before any lifecycle method; it is registered as an
     * extension, receives menu actions and is the banner's animation listener while resumed.
     */
    private ChatFeature chatHelper = new ChatFeature(this);
    private boolean fromInterested;
    private boolean softInputShown = false;
    /**
     * -1 when the intent has no "userID" extra; written to the saved state in onSaveInstanceState.
     */
    private long userId;
    /**
     * middleAdPlacement and animateViews are set true only when addAdLayout places the ad in the
     * MIDDLE container.
     */
    private boolean middleAdPlacement = false;
    private boolean animateViews = false;
    private boolean enabled = true;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logLifecycle("onNewIntent");
        loadIntent(intent);
    }

    private void logLifecycle(String methodName) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back if the recreated intent has lost the id.
        outState.putLong("userID", userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logVerbose("skoutchat", "chat creating!!!");

        if (savedInstanceState != null) {
            // in case userId got lost in the intent we are trying to put it back in
            long savedUserId = savedInstanceState.getLong("userID");
            DebugLog.logVerbose("skoutchatuserid", "maybe we have it after all? " + savedUserId);
            // getLong gives 0 for a missing key, so 0 means nothing was saved; a saved 42 is put
            // back as the "userID" extra, and loadIntent then reads 42 instead of -1.
            if (savedUserId != 0) {
                getIntent().putExtra("userID", savedUserId);
            }
        }
        logLifecycle("onCreate");
        // loadIntent also runs from onNewIntent, so the same instance can switch to another user's
        // chat.
        loadIntent(getIntent());
    }

    private void loadIntent(Intent intent) {
        
        boolean reloadChatEvenIfOldUser = false;
        boolean openChatsMenu = false;
        boolean fromChatsMenu = false;
        boolean showMiniProfile = false;
        
        if (intent != null) {
            // A missing extra yields -1, which is still passed to openChat; with a null intent the
            // flags stay false and userId keeps its previous value.
            userId = intent.getLongExtra("userID", -1);
            reloadChatEvenIfOldUser = intent.getBooleanExtra("reloadChatEvenIfOldUser", false);
            openChatsMenu = intent.getBooleanExtra("openChatsMenu", false);
            fromChatsMenu = intent.getBooleanExtra("fromChatsMenu", false);
            showMiniProfile = intent.getBooleanExtra("showMiniProfile", false);
        }
        DebugLog.logVerbose("skoutchat", "init user id: " + userId);

        chatHelper.openChat(userId, reloadChatEvenIfOldUser, fromChatsMenu, showMiniProfile);
        // Keeps getIntent in step with the chat just opened; onResume reads "fromInterested" from
        // it.
        setIntent(intent);
    }

    @Override
    public void readArguments(Bundle arguments) {
        // requestWindowFeature has to run before any content is set, so it precedes
        // setContentView; the content view itself is built by chatHelper from the arguments.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.readArguments(arguments);
        setContentView(chatHelper.createView(arguments));
    }

    @Override
    public boolean allowsSideMenu() {
        // The side menu is allowed only while the chat reports editing as enabled.
        return chatHelper.isEditEnabled();
    }

    @Override
    protected void onResume() {
        try {
            // Reset first so a later intent without the extra clears an earlier value; an
            // exception while reading extras is printed and leaves it false.
            fromInterested = false;
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("fromInterested")) {
                fromInterested = extras.getBoolean("fromInterested");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Relies on bannerAdFeature and the ids and flags from addAdLayout, all set in
        // initExtensions; the last positioning argument is false for MIDDLE and true otherwise.
        bannerAdFeature.updateFeature(this, -1, -1, middleAdPlacement);
        bannerAdFeature.updatePositioning(this, buttonsViewId, anchorViewId, !middleAdPlacement);
        bannerAdFeature.setShouldAnimateOtherViews(true);
        // Only the MIDDLE placement sets animateViews, and then the message list and top separator
        // move with the ad's animation.
        if (animateViews == true) {
            bannerAdFeature.setNeedsPositionCorrectionWhileAnimating(true);
            bannerAdFeature.addViewsForTranslation(findViewById(R.id.chatMsgList), findViewById(R.id.chat_media_top_separator));
        }
        // Set here and cleared in onPause, so chatHelper gets ad animation callbacks only while
        // the screen is in the foreground.
        bannerAdFeature.setAdAnimationListener(chatHelper);
        chatHelper.markPaused();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        chatHelper.markResumed();
        bannerAdFeature.setAdAnimationListener(null);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // While the media bar camera is selected the activity keeps running; otherwise it is
        // recreated, which runs onCreate again with the saved userId.
        if (!chatHelper.isMediaBarCameraSelected()) {
            super.onConfigurationChanged(newConfig);
            recreate();
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        NativeMenuManager menu = new NativeMenuManager(this);
        // Each of these menu ids calls back into onMenuItemSelected, which forwards it to
        // chatHelper.
        menu.registerAction(R.id.menu_refresh, this);
        menu.registerAction(R.id.menu_give_gift, this);
        menu.registerAction(R.id.menu_report, this);
        menu.registerAction(R.id.menu_block, this);

        // Must exist before onResume, which calls bannerAdFeature without a null check.
        bannerAdFeature = BannerAdFeature.create(this, UserService.getCurrentUser(), -1);
        extensions.add(bannerAdFeature);
        extensions.add(chatHelper);
        extensions.add(menu);
        extensions.add(new MainPopupManager());
        // addAdLayout finds its containers with findViewById, so they are only found once the chat
        // content view is in place; if none is found no ad holder is added.
        addAdLayout(this, getAdPlacement());
        extensions.add(new ToolbarFeature());
        extensions.add(new HeaderComponent());
        chatHelper.initChat(this);
    }
    
    public ChatAdPlacement getAdPlacement() {

        String configPlacement = ServerConfigManager.getCurrentConfig().getChatAdPlacement();
        ChatAdPlacement adPlacement = ChatAdPlacement.BOTTOM;

        if (configPlacement != null) {
            ChatAdPlacement[] placements = ChatAdPlacement.values();
            ChatAdPlacement currentPlacement = null;

            for (ChatAdPlacement placement : placements) {
                // Matching ignores case: "middle" or "MIDDLE" selects MIDDLE; a null or unmatched
                // value such as "left" keeps BOTTOM; "none" selects NONE, for which addAdLayout
                // adds nothing.
                if (placement.name().toLowerCase().equals(configPlacement.toLowerCase())) {
                    currentPlacement = placement;
                    break;
                }
            }

            if (currentPlacement != null) {
                adPlacement = currentPlacement;
            }
        }

        return adPlacement;
    }

    public void addAdLayout(Context activity, ChatAdPlacement adPlacement) {
        // With NONE nothing below runs, so the ids and flags keep their earlier values.
        if (adPlacement != ChatAdPlacement.NONE) {
            View bottomAdParentContainer = null;
            RelativeLayout.LayoutParams layoutParamsSideDockedBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonsViewId = -1;
            middleAdPlacement = false;

            switch (adPlacement) {
                // MIDDLE puts the ad inside the media holder, anchored to the edit text holder
                // next to the buttons holder, with no layout rule.
                case MIDDLE:
                    bottomAdParentContainer = findViewById(R.id.chat_media_main_holder);
                    anchorViewId = R.id.chat_media_edittext_holder;
                    buttonsViewId = R.id.chat_media_buttons_holder;
                    middleAdPlacement = true;
                    break;
                // TOP puts the ad in the list and edit box layout, placed above the input holder.
                case TOP:
                    bottomAdParentContainer = findViewById(R.id.chat_msg_list_edit_box_layout);
                    layoutParamsSideDockedBottom.addRule(RelativeLayout.ABOVE, R.id.chat_input_holder);
                    anchorViewId = R.id.chat_messages_holder;
                    break;
                // BOTTOM leaves the container null and so takes the fallback below.
                default:
                    break;
            }

            // bottom placement, also used when the chosen container is missing
            if (bottomAdParentContainer == null) {
                // The fallback also turns a MIDDLE or TOP whose container was not found into
                // BOTTOM, replacing its layout rule, ids and flags, so the MIDDLE-only steps below
                // are skipped.
                adPlacement = ChatAdPlacement.BOTTOM;
                layoutParamsSideDockedBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsSideDockedBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomAdParentContainer = findViewById(R.id.chat_feature_main_holder);
                anchorViewId = R.id.chat_messages_edit_holder;
                buttonsViewId = -1;
                middleAdPlacement = false;
            }

            if (adPlacement == ChatAdPlacement.MIDDLE) {
                animateViews = true;
            }

            AdHolderLayout bottomAdView = new AdHolderLayout(activity);
            if (adPlacement == ChatAdPlacement.MIDDLE) {
                // The MIDDLE holder starts hidden.
                bottomAdView.setVisibility(View.GONE);
            }
            bottomAdView.setId(R.id.adwhirl_layout_bottom);
            // The container is cast to ViewGroup, so each id looked up above must name a
            // ViewGroup.
            if (bottomAdParentContainer != null) {
                ((ViewGroup) bottomAdParentContainer).addView(bottomAdView, layoutParamsSideDockedBottom);
            }
        }
    }
    
    @Override
    public void onMenuItemSelected(int menuId) {
        chatHelper.onMenuItemSelected(menuId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // softInputShown is only updated by onKeyboardShown and onKeyboardHidden.
            if (softInputShown) {
                // closing keyboard if it is shown
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView()
                        .getWindowToken(), 0);
                // The keyboard gets 100 ms to close before navigateBack runs; the Home item counts
                // as handled at once either way.
                new Handler().postDelayed(new Runnable() { // so we wait 100 millis
                            @Override
                            public void run() {
                                navigateBack();
                            }
                        }, 100);
            } else {
                // if soft input wasn't shown then go back immediately
                navigateBack();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean navigateBack() {
        // The event is sent on each navigateBack call while fromInterested is set, including calls
        // that the anonymous case below then consumes.
        if (fromInterested) {
            AnalyticsJsonBuilder.sendUserEvent("interested.match_screen.close", userId);
        }
        // While anonymous mode is active, back only hides the keyboard and returns true, so the
        // screen stays open.
        if (chatHelper.isAnonymousActive()) {
            AppUtils.hideKeyboard(this);
            return true;
        } else {
            return super.navigateBack();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setInverseBackgroundForced(true);
        b.setTitle(R.string.meet_people).setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null);

        Dialog dialog;

        switch (id) {
            // This id gets the sending dialog from chatHelper; every other id goes to the
            // superclass.
            case 3300011:
                dialog = chatHelper.createSendingDialog();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onUserTypingChanged(HashMap<Long, ChatEntry> typingEntries, long remainingCacheTime) {
        super.onUserTypingChanged(typingEntries, remainingCacheTime);
        if (chatHelper != null) {
            chatHelper.onUserTypingChanged(typingEntries, remainingCacheTime);
        }
    }

    @Override
    public void onKeyboardShown() {
        softInputShown = true;
        // Chat input stays locked while the soft keyboard is shown, and onKeyboardHidden unlocks it.
        chatHelper.lockInput();
    }

    @Override
    public void onKeyboardHidden() {
        softInputShown = false;
        chatHelper.unlockInput();
    }

    /**
     * The root layout asks for this on each layout that changes its bounds: the first one and each
     * keyboard shown or hidden. The chat was loaded as it opened (the message store, then the
     * server's newer messages), so only the list is redone; the menu's Refresh reloads the chat.
     */
    @Override
    public void onLayoutChanged() {
        chatHelper.refreshList();
    }

    public boolean tracksSoftInput() {
        // Opting in is what lets onKeyboardShown and onKeyboardHidden keep softInputShown current for the Home
        // handling.
        return true;
    }

    public long getChatUserId() {
        // -1 when the chat was opened without a "userID" extra.
        return userId;
    }

    public boolean showsBottomBar() {
        return false;
    }

    @Override
    public boolean isDrawerEnabled() {
        // Read from the current server config on each call.
        return ServerConfigManager.getCurrentConfig().isChatDrawerEnabled();
    }
}
