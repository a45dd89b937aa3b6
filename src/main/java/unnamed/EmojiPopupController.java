/*
 * Picks and shows one of two emoji popups for an anchor view: the smileys popup with its media
 * menu, or the emoji keyboard when forceKeyboard is set. In landscape the popup is centred in the
 * anchor's window; otherwise it drops down below the anchor.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

public class EmojiPopupController {
    private final Context context;
    private BasePopupWindow popup;
    private View anchorView;
	private MediaBarListener menuListener;
	private EmojiCallback listener;

	public EmojiPopupController(Context context, MediaBarListener menuListener, EmojiCallback listener, View anchorView, boolean removeDrink, boolean forceKeyboard) {
		this.context = context;
		this.anchorView = anchorView;
		this.listener = listener;
		this.menuListener = menuListener;

		// SmileEmoticons.removeDrink runs before either popup is constructed, and the keyboard
		// popup loads its categories during construction.
		if (removeDrink) {
			SmileEmoticons.removeDrink();
		}
		if (!forceKeyboard) {
			popup = new ChatSmileysPopup(context, listener, menuListener);
		}
		else {
			popup = new EmojiKeyboardPopup(context, listener);
		}
	}

	public void show() {
		Log.v("chatmediabar", "showing smileys as drop down");
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape) {
			popup.showAtLocation(anchorView, Gravity.CENTER,  0, 0);
		}
		else {
			popup.showAsDropDown(anchorView);
		}
	}

	public void dismiss() {
		// onSmileysMenuDismissed is sent only when a showing popup was actually dismissed.
		if (popup.isShowing()) {
            popup.dismiss();
            if (menuListener != null) {
            	menuListener.onSmileysMenuDismissed();
            }
		}
	}

	/**
	 * Only the smileys popup has a camera button; for the keyboard popup this does nothing.
	 */
	public void hideCameraButton() {
		if (ChatSmileysPopup.class.isInstance(popup)) {
			((ChatSmileysPopup)popup).hideCameraButton();
		}
	}
}
