/*
 * Infers whether the soft keyboard is open from the height this layout is given, and tells
 * listeners and the ad manager when that changes. On each size change it takes the screen height
 * and subtracts a fixed header, the ad height when an ad is shown, and the smiley menu height when
 * the menu is shown. If what remains is larger than the layout's own height plus a minimum
 * keyboard height, the keyboard counts as shown. keyboardState makes the callbacks fire only on a
 * change, and a configuration change resets both that state and the cached dimensions.
 */
package com.belranix.android.activityfeatures.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import unnamed.AdsManager;
import unnamed.DebugLog;
import unnamed.AppUtils;
import unnamed.KeyboardEventListener;
import unnamed.SmileyMenu;

/**
 * Used to determine when the keyboard is hidden or shown.
 */
public class ChatMeasurableRelativeLayout extends RelativeLayout {
    /**
     * Starts UNKNOWN, so the first size change always fires one of the two callbacks.
     */
    private KeyboardState keyboardState = KeyboardState.UNKNOWN;
    /**
     * Pixel values cached by initDimensions; screenHeight stays 0 in the layout editor.
     */
    private int headerHeight, screenHeight, adHeight, minKeyboardHeight, smileyMenuHeight;
    private boolean adShown, smileyMenuShown;
    private boolean sizeInitialized = false;
    /**
     * Cleared after the first HIDDEN transition, so ads are not resumed for the layout's initial
     * hidden state.
     */
    private boolean firstLayout = true;
    private Context context;
    private KeyboardEventListener keyboardListener;
    private SmileyMenu smilesMenu;

    public SmileyMenu getSmilesMenu() {
        return smilesMenu;
    }

    public void setSmilesMenu(SmileyMenu smilesMenu) {
        this.smilesMenu = smilesMenu;
    }

    public ChatMeasurableRelativeLayout(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ChatMeasurableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatMeasurableRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    enum KeyboardState {
        UNKNOWN,
        HIDDEN,
        SHOWN
    }

    /**
     * In the layout editor the screen height is not read, so it stays 0 and the keyboard always
     * counts as hidden. The smiley menu height is read only if a menu was set before this runs; a
     * menu set later keeps the old height until a configuration change forces a rerun.
     */
    private void initDimensions(Context c) {
        if (!isInEditMode()) {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            screenHeight = wm.getDefaultDisplay().getHeight();
        }

        headerHeight = AppUtils.dpToPxWithContext(43, c);
        adHeight = AppUtils.dpToPxWithContext(50, c);
        if (smilesMenu != null) {
            smileyMenuHeight = AppUtils.dpToPx(smilesMenu.getMenuHeight());
        }
        minKeyboardHeight = AppUtils.dpToPxWithContext(150, c);
        sizeInitialized = true;

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resetting to UNKNOWN makes the next onSizeChanged notify listeners again, and clearing
        // sizeInitialized makes it reread the screen height for the new configuration.
        this.keyboardState = KeyboardState.UNKNOWN;
        sizeInitialized = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!sizeInitialized) {
            initDimensions(context);
        }

        // get dynamic attributes
        if (!isInEditMode()) {
            // Outside the editor these live values overwrite anything set through setAdShown, and
            // through setSmileyMenuShown when a menu is attached.
            adShown = AdsManager.get().isAdShown();
            if (smilesMenu != null) {
                smileyMenuShown = smilesMenu.isMenuShown();
            }
        }


        int adH = adShown ? adHeight : 0;
        int smileyMenuH = smileyMenuShown ? smileyMenuHeight : 0;

        // Example: screenHeight 1920, headerHeight 129, a shown ad of 150, no smiley menu and
        // minKeyboardHeight 450 leave 1641. A height of 800 gives 1641 > 1250, so shown; a height
        // of 1600 gives 1641 > 2050, false, so hidden.
        if (screenHeight - headerHeight - smileyMenuH - adH > minKeyboardHeight + h) {
            // show keyboard
            if (keyboardState != KeyboardState.SHOWN) {
                keyboardState = KeyboardState.SHOWN;
                DebugLog.debug("skoutkeyboard", "keyboard changed to VISIBLE");

                // hide my ads
                AdsManager.get().hideAds();
                // While the keyboard is up, ads are hidden and paused. Both the context, if it
                // implements KeyboardEventListener, and the registered listener are told.
                AdsManager.get().pauseEverythingButContext();

                if (KeyboardEventListener.class.isInstance(getContext())) {
                    ((KeyboardEventListener) getContext()).onKeyboardShown();
                }

                if (keyboardListener != null) {
                    keyboardListener.onKeyboardShown();
                }
            }
        } else {
            if (keyboardState != KeyboardState.HIDDEN) {
                // hide keyboard
                keyboardState = KeyboardState.HIDDEN;
                DebugLog.debug("skoutkeyboard", "keyboard changed to HIDDEN");

                // if this is first resume dont call the resume else a resume
                // will be called every time
                // the layout is created just by itself
                if (!firstLayout) {
                    // show my ads
                    AdsManager.get().setNoAnimationNextResume(true);
                    AdsManager.get().onResume(getContext());
                }

                firstLayout = false;

                if (KeyboardEventListener.class.isInstance(getContext())) {
                    ((KeyboardEventListener) getContext()).onKeyboardHidden();
                }

                if (keyboardListener != null) {
                    keyboardListener.onKeyboardHidden();
                }
            }
        }
    }

    /**
     * Adds a receiver besides the context; passing null removes it.
     */
    public void setKeyboardEventListener(KeyboardEventListener l) {
        keyboardListener = l;
    }

    public void setAdShown(boolean b) {
        adShown = b;
    }

    public void setSmileyMenuShown(boolean b) {
        smileyMenuShown = b;
    }

    public boolean isKeyboardShown() {
        return keyboardState == KeyboardState.SHOWN;
    }
}
