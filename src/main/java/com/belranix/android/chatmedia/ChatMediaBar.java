/*
 * Runs a chat input bar made of a text field, a send button, a smileys toggle and a row of media
 * buttons (text, gallery, camera, mic, gifts), each tied to a ButtonAction that opens or closes
 * its panel. The selected state of each button view is the record of what is open, and
 * getActiveMediaButton reads the first selected one in enum order. Clicks go through
 * onButtonPressed, which deselects and deactivates other buttons, selects and activates the
 * pressed one, then refreshState shows or hides the text field and send button and informs the
 * listener. Keyboard callbacks and global layout passes drain queued activate/deactivate commands,
 * so some panels change only after the layout has updated. initViews must run before any click or
 * restore, and setListener, setMainHolder and setSmileysMenu must be called before the paths that
 * use them.
 */
package com.belranix.android.chatmedia;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belranix.android.chatmedia.audio.ChatMediaAudioView;
import com.belranix.android.connector.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AudioRecorder;
import unnamed.AudioRecording;
import unnamed.EmojiPopupController;
import unnamed.GiftListener;
import unnamed.GiftTabController;
import unnamed.ImageViewLoader;
import unnamed.InputBar;
import unnamed.InputBarView;
import unnamed.IntentLauncher;
import unnamed.MainHolder;
import unnamed.MediaBarListener;
import unnamed.PhotoCaptureCallback;
import unnamed.PictureSelectionListener;
import unnamed.QuickCameraController;
import unnamed.QuickGalleryController;
import unnamed.R2;
import unnamed.ServerConfigManager;

public class ChatMediaBar extends RelativeLayout implements TextWatcher, InputBar, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Enum order matters: the ordinal is what gets saved in the instance state bundle, and every
	 * "first selected button" lookup scans in this order, so TEXT wins over the others.
	 */
	enum ChatMediaButton {
		TEXT(R2.Ids.chat_media_text_btn), GALLERY(R2.Ids.chat_media_gallery_btn), CAMERA(R2.Ids.chat_media_camera_btn), MIC(
				R2.Ids.chat_media_mic_btn), GIFTS(R2.Ids.chat_media_gift_btn);

		private int buttonId;

		/**
		 * Linear scan over the few buttons; an id that belongs to no button yields null, which the
		 * click listener ignores.
		 */
		public static ChatMediaButton getByViewId(int view) {
			for (ChatMediaButton button : values()) {
				if (button.buttonId == view)
					return button;
			}
			return null;
		}

		ChatMediaButton(int buttonId) {
			this.buttonId = buttonId;
		}

	}

	/**
	 * activate opens the panel behind a button and deactivate closes it; getButton is only read
	 * for log output, and the smileys action returns null from it.
	 */
	interface ButtonAction {
		void activate();

		void deactivate();

		ChatMediaButton getButton();
	}

	// views
	LinearLayout buttonsHolder;
	View editTextHolder;
	ChatMediaAudioView audioView;
	EmojiPopupController smileysMenu;
	MediaBarListener listener, smileysListener;
	InputBarView inputController;
	MainHolder mainHolder;

	// config
	private final String logTag = "chatmediabar";

	/**
	 * Filled by setupButtons; the selected state of these views is the bar's only record of which
	 * button is active.
	 */
	private final HashMap<ChatMediaButton, View> buttonViews = new HashMap<ChatMediaButton, View>();

	private final HashMap<ChatMediaButton, ButtonAction> buttonActions = new HashMap<ChatMediaButton, ButtonAction>();

	GiftTabController giftStore;
	QuickGalleryController galleryController;

	/**
	 * Only setSmileysMenuVisible assigns this flag, which smileysAction.activate calls with true;
	 * dismissing the menu does not clear it here.
	 */
	private boolean smileysMenuVisible = false;

	/**
	 * Captured in onResume and put back by exitCameraMode, undoing the orientation lock that
	 * enterCameraMode applies.
	 */
	private int savedOrientation;

	QuickCameraController cameraController;

	public ChatMediaBar(final Context context, AttributeSet attrs) {
		super(context, attrs);

		// When the text field gains focus while the smileys menu is open, the menu is closed and
		// TEXT is marked selected, so the bar switches straight to typing.
		this.inputController = new InputBarView(getContext(), this, this) {
			@Override
			protected void onEditTextFocusChange(View view, boolean hasFocus) {
				super.onEditTextFocusChange(view, hasFocus);
				if (hasFocus && ChatMediaBar.this.isSmileysMenuVisible()) {
					smileysAction.deactivate();
					selectButton(ChatMediaButton.TEXT);
				}
			}
		}.withEditText(R2.Ids.chat_media_edittext).withSendButton(R2.Ids.chat_media_send_btn);
		
		this.giftStore = new GiftTabController();
		this.galleryController = new QuickGalleryController();
		this.cameraController = new QuickCameraController();

	}
	
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void setQuickGalleryListener(PictureSelectionListener listener) {
		galleryController.setListener(listener);
	}

	public void setFullScreenGalleryClass(Class<?> fullScreenClass) {
		galleryController.setFullScreenActivity(fullScreenClass);
	}

	private void deselectAllButtons() {
		for (ChatMediaButton button : ChatMediaButton.values()) {
			deselectButton(button);
		}
	}

	public void reloadQuickGallery() {
		galleryController.reloadPictures(false);
	}

	public void collapseGallery() {
		galleryController.reloadPictures(false);
	}

	public boolean isCameraSelected() {
		return isButtonSelected(ChatMediaButton.CAMERA);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Saves keyboard and smileys visibility, camera facing and, only when a button is active,
		// its ordinal; onRestoreInstanceState treats a missing ordinal as -1, meaning nothing was
		// active.
		Log.v(logTag, "onSaveInstanceState: " + isKeyboardShown() + " ");
		bundle.putBoolean("isKeyboardVisible", isKeyboardShown());
		bundle.putBoolean("isSmileysMenuVisible", smileysMenuVisible);
		bundle.putBoolean("frontFacingCamera", cameraController.isFrontFacing());

		if (getActiveMediaButton() != null) {
			bundle.putInt("activeMediaButton", getActiveMediaButton()
					.ordinal());
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		Log.v(logTag, "onRestoreInstanceState");
		if (savedInstanceState != null) {
			// smileysMenu show and selectchatbutton and set savedinstance etc
			cameraController.setFrontFacing(savedInstanceState.getBoolean("frontFacingCamera", false));

			Log.v(logTag, savedInstanceState.getBoolean("isKeyboardVisible")
					+ " " + savedInstanceState.getInt("activeMediaButton"));
			// For example, an open gallery is saved as ordinal 1 and restored as GALLERY, which is
			// activated and selected at once.
			int mediaButton = savedInstanceState.getInt("activeMediaButton", -1);
			if (mediaButton != -1) {
				Log.v(logTag, "activating: "
						+ ChatMediaButton.values()[mediaButton].name());
				final ChatMediaButton button = ChatMediaButton.values()[mediaButton];
				// TEXT is activated 200 ms later and is not selected here; onKeyboardShown selects
				// it once the keyboard appears.
				if (button == ChatMediaButton.TEXT) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							getButtonAction(button).activate();
						}
					}, 200);
				} else {
					getButtonAction(button).activate();
					selectButton(button);
				}
			}

			// Uses the same 200 ms delay as the TEXT restore before reopening the smileys menu.
			if (savedInstanceState.getBoolean("isSmileysMenuVisible", false)) {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						showSmileysMenu();
					}
				}, 200);
			}
			refreshState();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
		// Result of the gallery request code 8340: a RemotePicture parcelable takes priority;
		// otherwise the LocalPicture string extra is passed on, which may be null if that extra is
		// absent.
		if (requestCode == 8340
				&& resultCode == Activity.RESULT_OK) {
			Picture remotePicture = data.getParcelableExtra("RemotePicture");
			if (remotePicture != null) {
				galleryController.getListener().selectRemotePicture(remotePicture);
			} else {
				galleryController.getListener().selectLocalPicture(
						data.getStringExtra("LocalPicture"));
			}
		}
	}

	public void setGiftStoreClickListener(GiftListener listener) {
		giftStore.setGiftSelectListener(listener);
	}

	private View smileysButton;

	public void setMainHolder(MainHolder holder) {
		this.mainHolder = holder;
	}

	/**
	 * Any open smileys menu is closed first through toggleSmileys, which reselects TEXT, before
	 * the keyboard itself is hidden.
	 */
	public void hideKeyboard() {
		Log.v(logTag, "hideKeyboard");
		if (isSmileysMenuVisible()) {
			toggleSmileys();
		}
		inputController.hideKeyboard();
	}

	@Override
	public void showKeyboard() {
		Log.v(logTag, "showKeyboard");
		// With smileys open, toggleSmileys dismisses the menu and selects TEXT instead of asking
		// the input controller to show the keyboard.
		if (isSmileysMenuVisible()) {
			// hide smileys and show keyboard
			toggleSmileys();
		} else {
			inputController.showKeyboard();
		}
	}

	public View getView() {
		return this;
	}

	@Override
	public void initViews() {
		// Order matters: setupSendAnimations sets smileysButton and setupButtons fills
		// buttonViews, and applyButtonSizing reads both.
		inputController.initViews();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		this.buttonsHolder = (LinearLayout) findViewById(R2.Ids.chat_media_buttons_holder);
		this.editTextHolder = findViewById(R2.Ids.chat_media_edittext_holder);
		this.audioView = (ChatMediaAudioView) findViewById(R2.Ids.chat_media_audio_view);
		this.audioView.initialize();
		// setup send animation
		setupSendAnimations();
		setupButtons();
		applyButtonSizing();
		giftStore.attachToBar(this);
		galleryController.bind(this);
		cameraController.attachTo(this);
	}

	public void setImageLoader(ImageViewLoader loader) {
		giftStore.setImageLoader(loader);
		galleryController.setImageLoader(loader);
	}

	private ObjectAnimator sendTranslationAnimator, sendAlphaAnimator,
			smileysTranslationAnimator;
	/**
	 * Distance the send button slides right when it hides; the smileys button moves by the same
	 * amount.
	 */
	float sendButtonWidth;
	ObjectAnimator[] sendAnimators;
	/**
	 * Attached only for hide animations: once the fade-out ends, the send button is removed from
	 * layout and the smileys button slides back to zero.
	 */
	private Animator.AnimatorListener sendAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			getSendBtn().setVisibility(View.GONE);
			smileysButton.setTranslationX(0);

		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	};

	private void setupSendAnimations() {
		smileysButton = findViewById(R2.Ids.chat_media_smileys_btn);
		smileysButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSmileys();
			}
		});
		sendButtonWidth = getResources().getDimension(
				R2.Dimens.chat_media_send_button_width);

		// Created with placeholder values 0 to 0; animateSendButton sets the real start and end
		// values before each run.
		sendTranslationAnimator = ObjectAnimator.ofFloat(getSendBtn(),
				"translationX", 0, 0);
		sendAlphaAnimator = ObjectAnimator.ofFloat(getSendBtn(), "alpha", 0, 0);

		smileysTranslationAnimator = ObjectAnimator.ofFloat(smileysButton,
				"translationX", 0, 0);

		sendAnimators = new ObjectAnimator[] { sendTranslationAnimator,
				sendAlphaAnimator, smileysTranslationAnimator };
		// A zero-length hide run, so the bar starts with the send button hidden and slid out of
		// view.
		animateSendButton(sendButtonWidth, true, 0);
	}

	// various commands
	public boolean isActive(ChatMediaButton button) {
		return isButtonSelected(button);
	}

	private void selectIfInactive(ChatMediaButton button) {
		if (!isActive(button)) {
			onButtonPressed(button);
		}
	}

	/**
	 * Central click handler: it may notify the main holder, may close smileys, toggles the pressed
	 * button or switches to it, and finally refreshes the text field and listener.
	 */
	private void onButtonPressed(ChatMediaButton button) {
		// the keyboard state changes when text is pressed while it is hidden,
		// or another button is pressed while it is shown
		boolean show = inputController.isKeyboardShown()
				!= (button == ChatMediaButton.TEXT);
		// send to main page to hide
		if (show && !isLandscape()) {
			// For example, pressing TEXT with the keyboard hidden, or GALLERY with it shown, gives
			// show == true, so in portrait the main holder is warned before the layout changes.
			mainHolder.onLayoutWillChange();
		}
		// The smileys menu is closed before any button state changes. Pressing TEXT then only
		// reselects it (in portrait) and stops, because the keyboard is still up.
		if (isSmileysMenuVisible()) { // making sure we hide the listener before deselecting
			// other buttons
			smileysAction.deactivate();

			if (button == ChatMediaButton.TEXT) {
				if (!isLandscape()) {
					selectButton(ChatMediaButton.TEXT);
				}
				return;
			} else {
				// need to hide keyboard and text
				hideKeyboard();
				deselectButton(ChatMediaButton.TEXT);
			}
		}
		// selected, this means we want to hide something
		if (getButtonView(button).isSelected()) {
			getButtonView(button).setSelected(false);
			getButtonAction(button).deactivate();
		} else {
			// deselect other buttons, need to execute deactivate
			for (ChatMediaButton otherButton : ChatMediaButton.values()) {
				// Each other selected button is deselected and then deactivated, so its panel
				// closes before the new one opens.
				if (otherButton != button && getButtonView(otherButton).isSelected()) {
					deselectButton(otherButton);
					getButtonAction(otherButton).deactivate();
				}
			}

			// TEXT is not selected here; onKeyboardShown selects it once the keyboard actually
			// appears.
			if (button != ChatMediaButton.TEXT) {
				// select the button
				selectButton(button);
			}
			// activate action
			getButtonAction(button).activate();
		}
		refreshState();
	}

	/**
	 * Used to assign listeners and actions to buttons
	 */
	private void setupButtons() {
		for (ChatMediaButton button : ChatMediaButton.values()) {
			final View buttonView = findViewById(button.buttonId);
			buttonViews.put(button, buttonView);
			// All five buttons share one listener, which maps the clicked view id back to its enum
			// value.
			buttonView.setOnClickListener(buttonClickListener);

			switch (button) {
			case TEXT:
				buttonActions.put(button, new ButtonAction() {
					@Override
					public void activate() {
						Log.v(logTag, "show keyboard and request focus");
						showKeyboard();
						// Focus is requested in a posted runnable, after the keyboard request made
						// just above.
						getEditText().post(new Runnable() {
							public void run() {
								getEditText().requestFocus();
							}
						});
					}

					@Override
					public void deactivate() {
						hideKeyboard();
					}

					@Override
					public ChatMediaButton getButton() {
						return ChatMediaButton.TEXT;
					}
				});
				break;
			case GALLERY:
				buttonActions.put(button, new ButtonAction() {
					@Override
					public void activate() {
						openGallery();
					}

					@Override
					public void deactivate() {
						closeGallery();
					}

					@Override
					public ChatMediaButton getButton() {
						return ChatMediaButton.GALLERY;
					}
				});
				break;
			case CAMERA:
				buttonActions.put(button, new ButtonAction() {
					@Override
					public void activate() {
						enterCameraMode();
					}

					@Override
					public void deactivate() {
						exitCameraMode();
					}

					@Override
					public ChatMediaButton getButton() {
						return ChatMediaButton.CAMERA;
					}
				});
				break;
			case MIC:
				buttonActions.put(button, new ButtonAction() {
					@Override
					public void activate() {
						showMicView();
					}

					@Override
					public void deactivate() {
						hideMicView();
					}

					@Override
					public ChatMediaButton getButton() {
						return ChatMediaButton.MIC;
					}
				});
				break;
			case GIFTS:
				buttonActions.put(button, new ButtonAction() {
					@Override
					public void activate() {
						showGifts();
					}

					@Override
					public void deactivate() {
						hideGifts();
					}

					@Override
					public ChatMediaButton getButton() {
						return ChatMediaButton.GIFTS;
					}
				});
				break;
			}
		}
	}

	private void applyButtonSizing() {
		// Picks narrow or normal padding and bar height from the server config and applies them to
		// each media button, the smileys and send buttons, and both holders.
		boolean narrow = ServerConfigManager.getInstance().getConfig()
				.useNarrowFooterBarPadding();
		int verticalPadding;
		if (narrow) {
			verticalPadding = getResources().getDimensionPixelSize(
					R2.Dimens.chat_media_bar_button_narrow_margin);
		} else {
			verticalPadding = getResources().getDimensionPixelSize(
					R2.Dimens.chat_media_bar_button_normal_margin);
		}

		int heightDimen;
		if (narrow) {
			heightDimen = getResources().getDimensionPixelSize(
					R2.Dimens.chat_media_bar_narrow_height);
		} else {
			heightDimen = getResources().getDimensionPixelSize(
					R2.Dimens.chat_media_bar_normal_height);
		}

		for (View buttonView : buttonViews.values()) {
			buttonView.setPadding(buttonView.getPaddingLeft(),
					verticalPadding, buttonView.getPaddingRight(),
					verticalPadding);
		}

		// These height assignments take effect on the next layout pass.
		editTextHolder.getLayoutParams().height = heightDimen;
		buttonsHolder.getLayoutParams().height = heightDimen;

		smileysButton.setPadding(smileysButton.getPaddingLeft(),
				verticalPadding, smileysButton.getPaddingRight(),
				verticalPadding);
		getSendBtn().setPadding(
				getSendBtn().getPaddingLeft(), verticalPadding,
				getSendBtn().getPaddingRight(), verticalPadding);
	}

	/**
	 * updates state of view (think text View) and notifies the listener of
	 * state
	 */
	private void refreshState() {
		updateEditTextVisibility();
		updateListenerState();

	}

	/**
	 * Reports "activated" whenever any button is selected, including TEXT; the listener must
	 * already be set through setListener.
	 */
	private void updateListenerState() {
		if (getActiveMediaButton() != null) {
			listener.onInputActivated();
		} else {
			listener.onInputDeactivated();
		}
	}

	private void updateEditTextVisibility() {
		ChatMediaButton activeButton = getActiveMediaButton();
		// The text field stays visible with no active button or with TEXT; for example, an active
		// GALLERY hides both the text field and the send button.
		if ((activeButton == null || activeButton == ChatMediaButton.TEXT)) { // show
																	// edittext
			Log.v(logTag, "showing edit text " + (activeButton != null ? activeButton.name() : "null"));
			editTextHolder.setVisibility(View.VISIBLE);
			updateSendButton();
		} else {
			Log.v(logTag, "hiding edit text");
			editTextHolder.setVisibility(View.GONE);
			hideSendButton();
		}
	}

	/**
	 * When showing smileys, every selected button is deselected. Non-text panels are closed at
	 * once if the keyboard is up; otherwise the close is queued, because showSmileysMenu first
	 * brings up the keyboard. When hiding, the menu is dismissed and TEXT is selected again.
	 */
	private void toggleSmileys() {
		if (!smileysMenuVisible) {
			// showing smileys
			Log.v(logTag, "toggleSelected smileys: showing");
			// must deactivate buttons
			for (ChatMediaButton button : ChatMediaButton.values()) {
				if (isButtonSelected(button)) {
					deselectButton(button);
					if (button != ChatMediaButton.TEXT) {
						// must deactivate since smileys will take its place
						if (!isKeyboardShown()) {
							queueHide(delayedHideCommands, getButtonAction(button));
						} else {
							getButtonAction(button).deactivate();
						}
					}
				}
			}
			
			showSmileysMenu();

		} else {
			// hide smileys menu and reshow keyboard
			Log.v(logTag, "toggleSelected smileys: hiding");

			smileysMenu.dismiss();
			selectButton(ChatMediaButton.TEXT);

		}
		// Mirrors the flag as it stands after the branch; when the smileys show is queued, the
		// flag is still false here, and setSmileysMenuVisible updates the button later.
		smileysButton.setSelected(smileysMenuVisible);
	}

	private void showSmileysMenu() {
		// With the keyboard up or in landscape, the menu opens immediately. In portrait without a
		// keyboard, the keyboard is shown and the menu opening is queued as a show entry on
		// delayedHideCommands, which onKeyboardShown and onGlobalLayout run.
		if (isKeyboardShown() || isLandscape()) {
			// horizontal or keyboard up, just show menu
			smileysAction.activate();
		} else {
			// vertical smileys menu (or was until now), post the show so it only
			// gets shown once the actual layout is updated
			showKeyboard();
			queueShow(delayedHideCommands, smileysAction);
		}
	}

	private boolean isButtonSelected(ChatMediaButton button) {
		return getButtonView(button).isSelected();
	}

	private void hideGifts() {
		giftStore.hideHolder();
	}

	private void showGifts() {
		giftStore.showHolder();
	}

	private void hideMicView() {
		Log.v(logTag, "hideMicView()");
		audioView.setVisibility(View.GONE);
	}

	private void showMicView() {
		Log.v(logTag, "showMicView()");
		audioView.setVisibility(View.VISIBLE);
		// A layout is requested after making the audio view visible.
		requestLayout();
	}

	private void exitCameraMode() {
		// Puts back the orientation captured in onResume before detaching the camera.
		getActivity().setRequestedOrientation(savedOrientation);
		cameraController.detach();
	}

	private Activity getActivity() {
		// The bar must sit inside an Activity; any other context makes this cast throw
		// ClassCastException.
		return (Activity) getContext();
	}

	private void enterCameraMode() {
		cameraController.show();
		// Locks rotation while the quick camera is shown; exitCameraMode releases the lock.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LOCKED);

	}

	private void openGallery() {
		galleryController.show();
	}

	private void closeGallery() {
		galleryController.hide();
	}

	/**
	 * Closes every non-text panel and selects TEXT unless smileys are open. Because TEXT comes
	 * first in enum order, getActiveMediaButton then reports TEXT, so the text field is shown.
	 * Queued commands, such as a pending smileys show, run last.
	 */
	@Override
	public void onKeyboardShown() {
		Log.v(logTag, "onKeyboardShown()");

		inputController.onKeyboardShown();

		for (ChatMediaButton button : ChatMediaButton.values()) {
			if (button != ChatMediaButton.TEXT && isButtonSelected(button)) {
				getButtonAction(button).deactivate();
			}
		}
		if (!smileysMenuVisible) {
			selectButton(ChatMediaButton.TEXT);
		}

		refreshState();
		postLayoutRefresh();
		runDelayedCommands(delayedHideCommands);
	}

	private void postLayoutRefresh() {
		// Posted so the main holder, which must also be a View for these casts, relayouts after
		// the current pass.
		post(new Runnable() {
			public void run() {
				mainHolder.onLayoutChanged();
				((View)mainHolder).requestLayout();
				((View)mainHolder).invalidate();
			}
		});
	}

	@Override
	public void onKeyboardHidden() {
		Log.v(logTag, "onKeyboardHidden()");
		inputController.onKeyboardHidden();
		// TEXT is deselected and any smileys menu is dismissed, because both depend on the
		// keyboard being up.
		deselectButton(ChatMediaButton.TEXT);
		if (isSmileysMenuVisible()) {
			smileysAction.deactivate();
		}
		refreshState();
		postLayoutRefresh();
	}

	/**
	 * Each queue entry pairs an action with a flag: true means deactivate, false means activate.
	 */
	private List<Pair<ButtonAction, Boolean>> delayedShowCommands = new ArrayList<Pair<ButtonAction, Boolean>>();
	private List<Pair<ButtonAction, Boolean>> delayedHideCommands = new ArrayList<Pair<ButtonAction, Boolean>>();

	/**
	 * Runs and removes the queued commands in order
	 */
	private void runDelayedCommands(List<Pair<ButtonAction, Boolean>> commandsList) {
		Log.v(logTag, "executeDelayedCommands");

		synchronized (commandsList) {
			while (commandsList.size() > 0) {
				if (commandsList.get(0).second) {// its a hide
					Log.v(logTag,
							"hide: " + commandsList.get(0).first.getButton());
					commandsList.get(0).first.deactivate();
				} else {
					Log.v(logTag,
							"show: " + commandsList.get(0).first.getButton());
					commandsList.get(0).first.activate();
				}
				commandsList.remove(0);
			}
		}
	}

	@Override
	public EditText getEditText() {
		return inputController.getEditText();
	}

	@Override
	public void insertText(String text) {
		inputController.insertText(text);
		// In landscape, inserting text, for example an emoji picked from the menu, also closes the
		// smileys menu.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			smileysMenu.dismiss();
		}

	}

	@Override
	public void onStart() {
		inputController.onStart();
	};

	@Override
	public void onStop() {
		inputController.onStop();
	}

	@Override
	public void onResume() {
		// Records the current requested orientation so exitCameraMode can restore it.
		savedOrientation = ((Activity) getContext()).getRequestedOrientation();
		cameraController.updateRotation();
	}

	@Override
	public void onPause() {
		// On pause the keyboard is hidden and an open camera is closed without notifying the
		// listener.
		hideKeyboard();
		if (getActiveMediaButton() == ChatMediaButton.CAMERA) {
			closeActiveMedia(false);
		}
	}

	@Override
	public void setListener(MediaBarListener listener) {
		this.listener = listener;
		inputController.setListener(listener);
	}

	@Override
	public void setSmileysMenuVisible(boolean selected) {
		Log.v(logTag, "smileys toggleSelected: " + selected);
		smileysMenuVisible = selected;
		smileysButton.setSelected(smileysMenuVisible);
		if (smileysMenuVisible) {
			deselectButton(ChatMediaButton.TEXT);
		} else if (isKeyboardShown()) {// showing text view, need to select it
			selectButton(ChatMediaButton.TEXT);
		}
	}

	@Override
	public boolean isSmileysMenuVisible() {
		return smileysMenuVisible;
	}

	/**
	 * activate both shows the menu and sets the visibility flag; deactivate only dismisses the
	 * popup and leaves the flag as it is.
	 */
	private ButtonAction smileysAction = new ButtonAction() {
		@Override
		public void activate() {
			smileysMenu.show();
			ChatMediaBar.this.setSmileysMenuVisible(true);
		}

		@Override
		public void deactivate() {
			smileysMenu.dismiss();
		}

		@Override
		public ChatMediaButton getButton() {
			return null;
		}
	};

	@Override
	public void setMeetMeUser(boolean isMeetMeUser) {
	}

	public void setSmileysMenuListener(MediaBarListener smileysListener) {
		this.smileysListener = smileysListener;
	}

	public void setAudioListener(AudioRecorder.RecordingUi audioListener) {
		this.audioView.setAudioListener(audioListener);
	}

	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatMediaButton button = ChatMediaButton.getByViewId(v.getId());
			if (button != null) {
				onButtonPressed(button);
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateSendButton();
	}

	private void updateSendButton() {
		// Whitespace is trimmed first, so text of only spaces, such as "   ", keeps the send
		// button hidden.
		if (getEditText().getText().toString().trim().length() > 0) {
			showSendButton();
		} else {
			hideSendButton();
		}
	}

	private void hideSendButton() {
		// The send button's selected state marks it as shown, so repeated calls with the same
		// state start no new animation.
		if (getSendBtn().isSelected()) {
			getSendBtn().setSelected(false);
			animateSendButton(sendButtonWidth, true, 150);
		}
	}

	private void showSendButton() {

		if (!getSendBtn().isSelected()) {
			getSendBtn().setSelected(true);
			animateSendButton(0, false, 150);
		}
	}

	private void animateSendButton(float translateX, boolean translateRight,
			int duration) {
		// Clears the listener from any earlier hide, so a show run does not make the button
		// disappear when it ends.
		sendAlphaAnimator.removeAllListeners();
		getSendBtn().setVisibility(View.VISIBLE);
		float alphaValue = (translateRight ? 0 : 1);

		// Running animators are cancelled so the new run starts from the button's current
		// translation and alpha, even partway through a previous run.
		for (int i = 0; i < sendAnimators.length; i++) {

			sendAnimators[i].cancel();

		}
		sendTranslationAnimator.setFloatValues(getSendBtn()
				.getTranslationX(), translateX); // translate
		// The smileys button starts from the send button's translation, not its own, so both move
		// together.
		smileysTranslationAnimator.setFloatValues(getSendBtn()
				.getTranslationX(), translateX);

		sendAlphaAnimator.setFloatValues(getSendBtn().getAlpha(),
				alphaValue);
		if (translateRight) {
			sendAlphaAnimator.addListener(sendAnimatorListener);
		}
		for (int i = 0; i < sendAnimators.length; i++) {
			sendAnimators[i].setDuration(duration);
			sendAnimators[i].start();
		}
	}

	private void selectButton(ChatMediaButton button) {
		getButtonView(button).setSelected(true);
	}

	private void deselectButton(ChatMediaButton button) {
		getButtonView(button).setSelected(false);
	}

	private ButtonAction getButtonAction(ChatMediaButton button) {
		return buttonActions.get(button);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onGlobalLayout() {
		// Each layout pass drains both queues, so queued actions also run if the keyboard callback
		// does not fire.
		Log.v(logTag, "onGlobalLayout");
		runDelayedCommands(delayedShowCommands);
		runDelayedCommands(delayedHideCommands);
	}

	private void queueShow(List<Pair<ButtonAction, Boolean>> queue, ButtonAction action) {
		synchronized (queue) {
			queue.add(new Pair<ButtonAction, Boolean>(action, false));
		}
	}

	private void queueHide(List<Pair<ButtonAction, Boolean>> queue, ButtonAction action) {
		synchronized (queue) {
			queue.add(new Pair<ButtonAction, Boolean>(action, true));
		}
	}

	// boilerplate view code
	private View getButtonView(ChatMediaButton button) {
		return buttonViews.get(button);
	}

	public AudioRecording getAudioRecording() {
		return audioView.getAudioRecording();
	}
	
	/**
	 * Returns whether it handled the back press
	 */
	public boolean handleBackPress() {
		// deselect any buttons and execute action
		for (ChatMediaButton button : ChatMediaButton.values()) {
			if (isButtonSelected(button)) {
				deselectButton(button);
				getButtonAction(button).deactivate();
				refreshState();
				return true;
			}
		}

		if (isSmileysMenuVisible()) { // hide menu and re select edit text
			toggleSmileys();
			return true;
		}
		return false;
	}
	
	public void setSmileysMenu(EmojiPopupController smileysMenu) {
		this.smileysMenu = smileysMenu;
	}

	public boolean isKeyboardShown() {
		return inputController.isKeyboardShown();
	}
	
	public ChatMediaButton getActiveMediaButton() {
		// Returns the first selected button in enum order, or null when none is selected.
		for (ChatMediaButton button : ChatMediaButton.values()) {
			if (getButtonView(button).isSelected())
				return button;
		}
		return null;
	}
	
	public void setActivityStartListener(
			IntentLauncher listener) {
		galleryController.setLauncher(listener);
	}

	public void setQuickCameraListener(PhotoCaptureCallback listener) {
		cameraController.setCallback(listener);
	}

	public View getSendBtn() {
		return inputController.getSendButton();
	}

	@Override
	public boolean hasNoActiveMediaButton() {
		return getActiveMediaButton() == null;
	}
	
	public void selectCamera() {
		// Presses the button only when it is not already selected, so calling this twice does not
		// close the panel again.
		selectIfInactive(ChatMediaButton.CAMERA);
	}
	
	public void selectGifts() {
		selectIfInactive(ChatMediaButton.GIFTS);
	}

	@Override
	public void closeActiveMedia(boolean doCallback) {
		// Does nothing with no active button. Only the first active button is deactivated, every
		// button is then deselected, and the listener is told only when doCallback is true.
		if (getActiveMediaButton() == null) {
			return;
		}
		getButtonAction(getActiveMediaButton()).deactivate();
		deselectAllButtons();
		updateEditTextVisibility();
		if (doCallback) {
			updateListenerState();
		}
	}

}
