package com.belranix.android.activityfeatures.chat;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belranix.android.services.UserService;
import com.belranix.android.widgets.RelativeLayoutExtendTouch;
import com.branovan.android.R;

import unnamed.InputBar;
import unnamed.InputHelper;
import unnamed.MediaBarListener;
import unnamed.ServerConfigManager;
import unnamed.StringUtils;

public class ChatInputSimple extends RelativeLayoutExtendTouch implements InputBar,
        TextWatcher {

    private OnClickListener smileysClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            inputHelper.getListener().onMediaBarShown();
        }
    };

    ImageButton smileysButton;
    private View smileysCover; 
    private ImageButton holdButton;
    

    private boolean smileysExpanded = false;

    private InputHelper inputHelper;

    private boolean meetMeUser = false;

    private int holdVisibility = View.VISIBLE;

    private int sendVisibility = View.GONE;



    public ChatInputSimple(Context context) {
        super(context);
        setupController();
    }

    public ChatInputSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupController();
    }

    private void setupController() {     
        inputHelper = new InputHelper(getContext(), this, this).withSendButton(R.id.sendBtn).withMessageText(R.id.msgText);

    }

    @Override
    public void initViews() {
        inputHelper.initViews();

        holdButton = (ImageButton) findViewById(R.id.chat_hold_btn);
        smileysButton = (ImageButton) findViewById(R.id.smileysMenuBtn);
        smileysCover = findViewById(R.id.smileysMenuBtnCover);
        smileysButton.setOnClickListener(smileysClickListener);
        smileysCover.setOnClickListener(smileysClickListener);
        smileysCover.getLayoutParams().height = ServerConfigManager.getCurrentConfig()
                .isNarrowLayout() ? getResources().getDimensionPixelSize(
                R.dimen.chat_media_bar_narrow_height) : getResources()
                .getDimensionPixelSize(R.dimen.chat_media_bar_normal_height);
    }

    private void animateSmileys(boolean shown) {
        smileysExpanded = shown;
        if (smileysButton != null) {
            if (shown) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(smileysButton, "rotation", 0, 45);
                anim.setDuration(200);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.start();
            } else {
                ObjectAnimator anim = ObjectAnimator.ofFloat(smileysButton, "rotation", 45, 0);
                anim.setDuration(200);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.start();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateButtonVisibility();
        updateSendEnabled();
    }


    private void updateSendEnabled() {
        if (meetMeUser) {
            // in meetme chat, users can't send empty messages
            inputHelper.getSendButton().setEnabled(hasText());
        } else {
            // in all others, it's OK to send an empty message
            inputHelper.getSendButton().setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public View getView() {
        return null;
    }

    public void hideMediaBar() {
        inputHelper.hideMediaBar();
    }

    public void resetInput() {
        inputHelper.resetInput();
        updateButtonVisibility();
    }
    
    private boolean hasText() {
        return getEditText() != null && !StringUtils.isEmpty(getEditText().getText().toString());
    }

    private void updateButtonVisibility() {
        // only change hold button visibility if hold is allowed
        if (isHoldAllowed() && !hasText()) {
            holdButton.setVisibility(holdVisibility);
            inputHelper.getSendButton().setVisibility(sendVisibility);
        }

        if (hasText()) {
            holdButton.setVisibility(View.GONE);
            inputHelper.getSendButton().setVisibility(View.VISIBLE);
        }
    }

    private boolean isHoldAllowed() {
        boolean voiceRecSupported = Build.VERSION.SDK_INT > 8;
        boolean holdAllowedByPolicy = ServerConfigManager.getCurrentConfig()
                .isHoldEnabled()
                && (!UserService.getCurrentUser().isTeen() || ServerConfigManager.getCurrentConfig().isHoldEnabledForTeens());
        return holdAllowedByPolicy && voiceRecSupported;
    }

    @Override
    public void showKeyboard() {
        inputHelper.getListener().onInputActivated();
        inputHelper.activate();
        updateButtonVisibility();
    }

    @Override
    public EditText getEditText() {
        return inputHelper.getEditText();
    }

    public void deactivate() {
        inputHelper.getListener().onInputDeactivated();
        inputHelper.deactivate();
        updateButtonVisibility();
    }

    @Override
    public void insertText(String text) {
        inputHelper.insertText(text);
        updateButtonVisibility();
    }

    @Override
    public void onResume() {
        inputHelper.onResume();
    }

    @Override
    public void onPause() {
        inputHelper.onPause();
    }

    public void refreshButtons() {
        updateButtonVisibility();
    }

    @Override
    public void closeActiveMedia(boolean doCallback) {
        hideMediaBar();
    }

    @Override
    public void setListener(MediaBarListener mediaBarListener) {
        inputHelper.setMediaListener(mediaBarListener);
    }

    @Override
    public void setSmileysMenuVisible(boolean opened) {
        animateSmileys(opened);
    }

    @Override
    public boolean isSmileysMenuVisible() {
        return smileysExpanded;
    }

    public void cleanup() { 
        //not implemented
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //not implemented
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        //not implemented
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        //not implemented
    }

    public boolean isSimpleInput() {
        return true;
    }

    public void collapseWithHint(boolean showLocationHint) {
        hideMediaBar();
        // showLocationHint is not used here
    }

    @Override
    public boolean hasNoActiveMediaButton() {
        return true;
    }

    @Override
    public void onKeyboardShown() {
        inputHelper.onKeyboardShown();
        inputHelper.getListener().onInputActivated();
    }

    @Override
    public void onKeyboardHidden() {
        inputHelper.onKeyboardHidden();
        inputHelper.getListener().onInputDeactivated();
    }

    @Override
    public void onStart() {
        inputHelper.onStart();
    }

    @Override
    public void onStop() {
        inputHelper.onStop();
    }

    @Override
    public void setMeetMeUser(boolean meetMeUser) {
        this.meetMeUser = meetMeUser;
        smileysButton.setVisibility(meetMeUser ? View.GONE : View.VISIBLE);
        holdVisibility = meetMeUser ? View.GONE : View.VISIBLE;
        sendVisibility = !meetMeUser ? View.GONE : View.VISIBLE;
        holdButton.setVisibility(holdVisibility);
        inputHelper.getSendButton().setVisibility(sendVisibility);
        updateSendEnabled();
    }
}
