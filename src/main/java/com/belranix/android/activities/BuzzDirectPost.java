/*
 * Builds the screen for composing a buzz from a text and an optional picture, with the option to
 * also post it to Facebook. The header is filled from the current user. A higher-quality thumbnail
 * then replaces the header image in the background. A picture can arrive through intent extras or
 * from the picture screen's result. Each route copies ImageCache's current upload image into the
 * shared pictureBitmap, hasPicture and pictureRect fields. Sharing either starts a picture upload
 * or posts a text comment, and completeShare then reloads the feeds and finishes or redirects.
 */
package com.belranix.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.belranix.android.connector.User;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import unnamed.FeatureActivity;
import unnamed.BuzzFeedAdapter;
import unnamed.CircleBitmapDrawable;
import unnamed.DisplayFormatter;
import unnamed.FacebookLoginCallback;
import unnamed.FacebookManager;
import unnamed.FacebookShareCallback;
import unnamed.Finishable;
import unnamed.FooterComponent;
import unnamed.ImageCache;
import unnamed.ImageUtils;
import unnamed.LocationRepromptDialog;
import unnamed.NetworkHelper;
import unnamed.NewsCache;
import unnamed.RestPictureUploadTask;
import unnamed.ProfileBuzzSection;
import unnamed.UserPictureUtils;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppUtils;
import unnamed.EventLogger;
import unnamed.StringUtils;

public class BuzzDirectPost extends FeatureActivity implements OnKeyListener, OnClickListener, OnItemClickListener, Finishable,
		FacebookLoginCallback.LoginListener, FacebookShareCallback.ShareResultListener {

	/**
	 * Decides whether the share click starts a picture upload instead of a text post, and keeps
	 * the share button enabled while the message is empty.
	 */
	private boolean hasPicture = false;
	/**
	 * Read from the "rectResult" extra next to each picture takeover and passed on to the picture
	 * upload.
	 */
	private Rect pictureRect = null;
	private ImageView pictureView;
	private ImageView removePictureView;
	/** Used for sharing buzzes on facebook. */
	private FacebookManager facebookShare;
	/**
	 * Changed only through setFacebookSelected, so the button background always matches it.
	 */
	public boolean facebookSelected = false;
	/**
	 * Mutable copy of ImageCache's upload image; it is posted to Facebook as the photo and put
	 * back into the cache when the picture screen is cancelled.
	 */
	private Bitmap pictureBitmap = null;
	private EditText messageEdit;
	private Button facebookButton;
	private boolean fromProfilePicture = false;
	private boolean fromProfileText = false;
	private Button shareButton;
	private boolean viewsInitialized = false;

	@Override
	public void readArguments(Bundle extras) {
		super.readArguments(extras);

		setContentView(R.layout.buzz_share);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before initViews wires the Facebook button and the share listener, which both
		// use it.
		this.facebookShare = new FacebookManager();

		// fillUserHeader returns early until the current user is loaded, so onFinished calls it again
		// later.
		fillUserHeader();
		initViews();
		// Starts unselected, so nothing goes to Facebook unless the user turns it on.
		setFacebookSelected(false);
		// Set only after initViews has run; onResume and onFinished check this flag so listeners
		// are not attached twice and the picture is not copied twice.
		viewsInitialized = true;
	}

	/**
	 * Loads the header thumbnail off the main thread by appending "_tn50.jpg" to the picture URL,
	 * so "…/p1" becomes "…/p1_tn50.jpg". If AppUtils.findValue yields a resource id, that bundled
	 * image is decoded instead. Otherwise the cache is read, and on a miss the image is downloaded
	 * and read again. If that fails too, the default unknown image is used.
	 */
	private class UserPictureLoader extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0] + getThumbnailSuffix();
			Integer id = AppUtils.findValue(params[0], getThumbnailSuffix());
			Bitmap pic = null;

			if (id != null) {
				pic = ImageUtils.decodeResource(getResources(), id);
			} else {
				// isCacheEnabled returns false, so that flag is passed as false to every cache get
				// and download.
				pic = ImageCache.getInstance().get(url, isCacheEnabled());

				if (pic == null) {
					ImageCache.getInstance().download(url, isCacheEnabled());
					pic = ImageCache.getInstance().get(url, isCacheEnabled());

					if (pic == null) {
						pic = getDefaultBitmap();
					}
				}
			}
			return pic;
		}

		protected boolean isCacheEnabled() {
			return false;
		}

		protected String getThumbnailSuffix() {
			return "_tn50.jpg";
		}

		protected Bitmap getDefaultBitmap() {
			return ImageUtils.decodeResource(getResources(), R.drawable.default_unknown_tn32);
		}

		@Override
		protected void onPostExecute(Bitmap pic) {
			// Drops the result if the user was signed out while loading; otherwise the placeholder
			// from fillUserHeader stays.
			if (UserService.getCurrentUser() == null) {
				return;
			}
			if (pic == null) {
				return;
			}
			((ImageView) findViewById(R.id.buzzHeaderUserPic)).setImageDrawable(new CircleBitmapDrawable(pic));
		}
	}

	/**
	 * Sets the header image at once from UserService.loadUserBitmap, then starts UserPictureLoader
	 * to replace it with the thumbnail.
	 */
	private void fillUserHeader() {
		if (!UserService.isCurrentUserLoaded()) {
			return; // not loaded yet
		}
		User user = UserService.getCurrentUser();
		if (user == null) {
			return;
		}

		// Show the user image thumb
		((ImageView) findViewById(R.id.buzzHeaderUserPic)).setImageDrawable(new CircleBitmapDrawable(UserService.loadUserBitmap(
				user, this)));

		// Show the user details
		String text = getString(R.string.username_age, UserPictureUtils.getDisplayName(user, 16, this), user.getAge());
		((EmojiTextView) findViewById(R.id.buzzHeaderDetailsName)).setEmojiText(text);
		findViewById(R.id.buzzHeaderDetailsDistance).setVisibility(View.INVISIBLE);
		// Traveling users show their travel location and the passport icon; others get the
		// formatted home location and a hidden icon.
		if (user.isUserTraveling()) {
			((TextView) findViewById(R.id.buzzHeaderDetailsLocation)).setText(user.getTravelingLocationString());
		} else {
			((TextView) findViewById(R.id.buzzHeaderDetailsLocation)).setText(DisplayFormatter.getLocationString(user));
		}
		findViewById(R.id.buzzHeaderDetailsOnlineIcon).setVisibility(View.VISIBLE);
		findViewById(R.id.buzzHeaderDetailsPassportIcon).setVisibility(user.isUserTraveling() ? View.VISIBLE : View.INVISIBLE);

		new UserPictureLoader().execute(user.getPictureUrl());
	}

	@Override
	public void onClick(View v) {
		// Handles the Facebook button only; other ids fall through.
		switch (v.getId()) {
		case R.id.buzz_share_facebook_img:
			// Selecting needs a valid session and publish permission. A missing session starts a
			// login, and missing permission starts a permission request. Either way, onLoggedIn
			// selects Facebook once the callback reports success. Tapping again while selected
			// just deselects.
			if (!facebookSelected) {
				FacebookLoginCallback loginCallback = new FacebookLoginCallback(this.facebookShare, this, this);
				if (!this.facebookShare.isSessionValid()) {
					this.facebookShare.logIn(this, loginCallback);
				} else if (!this.facebookShare.hasPublishPermissions()) {
					loginCallback.markRetried();
					this.facebookShare.requestPublishPermissions(this, loginCallback);
				} else {
					setFacebookSelected(true);
				}
			} else {
				setFacebookSelected(false);
			}
			break;
		}
	}

	/**
	 * Runs the Facebook step first, then independently posts to the app: a picture upload if
	 * hasPicture, else a text comment if there is one. With an empty comment and no picture,
	 * nothing is posted to the app.
	 */
	private OnClickListener shareClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (!NetworkHelper.isOnlineOrNotify(v.getContext())) {
				return;
			}

			// closes keyboard
			AppUtils.hideKeyboard(BuzzDirectPost.this);

			// Trimmed, so a message of only spaces counts as empty for both the Facebook check and
			// the text post.
			final String comment = messageEdit.getText().toString().trim();

			// prep for facebook login/permissions stuff
			FacebookLoginCallback loginCallback = new FacebookLoginCallback(BuzzDirectPost.this.facebookShare, BuzzDirectPost.this,
					BuzzDirectPost.this);
			// If the login or permission request runs here, facebookSelected is still true when
			// onLoggedIn fires, so it calls postBuzz with the current text.
			if (facebookSelected) {
				if (!facebookShare.isSessionValid()) {
					facebookShare.logIn(BuzzDirectPost.this, loginCallback);
				} else if (!facebookShare.hasPublishPermissions()) {
					facebookShare.requestPublishPermissions(BuzzDirectPost.this, loginCallback);
				} else {
					if (!"".equalsIgnoreCase(comment) || pictureBitmap != null) {
						postBuzz(comment);
					}
				}
			}// finished with facebook stuff

			if (hasPicture) {
				// The button stays disabled until onActivityResult re-enables it for request 8328
				// or the screen finishes.
				shareButton.setEnabled(false);
				RestPictureUploadTask.startBuzzPictureUpload(pictureRect, BuzzDirectPost.this, comment, true);
				return;
			}

			if (!comment.equals("")) {
				shareButton.setEnabled(false);
				final ProgressDialog pgb = ProgressDialog.show(BuzzDirectPost.this, null, getString(R.string.wait), true, false);
				BuzzFeedAdapter.postComment(messageEdit, null, BuzzDirectPost.this);
				// Dismisses the dialog and completes the share after a fixed 1000 ms delay.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pgb.dismiss();
						completeShare();
					}
				}, 1000);
				return;
			}

		}
	};

	/**
	 * The views must be looked up before setPictureVisible and the picture takeovers use them.
	 * shareButton must be assigned before the text watcher and the takeovers enable it.
	 */
	private void initViews() {
		findViewById(R.id.buzzHeaderSettingsButton).setVisibility(View.GONE); // hide this, no settings option in buzz

		facebookButton = (Button) findViewById(R.id.buzz_share_facebook_img);
		facebookButton.setOnClickListener(this);

		pictureView = (ImageView) findViewById(R.id.buzz_share_add_text_picture);
		removePictureView = (ImageView) findViewById(R.id.buzz_share_add_text_picture_x);
		setPictureVisible(false);

		((Button) findViewById(R.id.buzz_header_close_button)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppUtils.hideKeyboard(BuzzDirectPost.this);
				finish();
			}
		});

		shareButton = (Button) findViewById(R.id.buzz_header_share_button);
		shareButton.setOnClickListener(shareClickListener);

		// EditText
		this.messageEdit = (EditText) findViewById(R.id.buzz_share_add_text_edittext);
		this.messageEdit.requestFocus();
		this.messageEdit.setHint(R.string.buzz_what_are_you_up_to);
		this.messageEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: clearing the text with no picture disables sharing, while a picture
				// keeps it enabled even with no text.
				if (messageEdit.getText().toString().length() <= 0 && !hasPicture) {
					shareButton.setEnabled(false);
				} else {
					shareButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Hides the picture and stops the upload path; pictureBitmap and pictureRect keep their
		// values.
		removePictureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPictureVisible(false);
				hasPicture = false;
			}
		});

		// if coming from previous open see if there is a picture to be loaded
		if (getIntent() != null) {
			Intent intent = getIntent();
			// A null or recycled upload image leaves the picture hidden. The copy keeps the source
			// config, or uses ARGB_8888 when it has none, and is mutable.
			if (intent.getBooleanExtra("fromBuzzWIthPic", false)) {
				Bitmap newer = ImageCache.getCurrentUploadImage();
				if (newer != null && !newer.isRecycled()) {
					pictureBitmap = newer.copy((newer.getConfig() != null) ? newer.getConfig() : Bitmap.Config.ARGB_8888, true);
					pictureView.setImageBitmap(pictureBitmap);
					setPictureVisible(true);
					shareButton.setEnabled(true);
					hasPicture = true;
					pictureRect = intent.getParcelableExtra("rectResult");
				}
			}
		}

		TextView addPictureText = (TextView) findViewById(R.id.buzz_share_add_picture_text);
		addPictureText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ProfilePicture.createLaunchIntent((Context) BuzzDirectPost.this);
				intent.putExtra("UPLOAD_PICTURE_TYPE", UploadType.BUZZ);
				intent.putExtra("SHOULD_NOT_UPLOAD_PICTURE", true);
				// Request code 2 is matched in onActivityResult to take over the chosen picture.
				startActivityForResultTracked(intent, 2);
				ProfileBuzzSection.setForceReload(true);
			}
		});

		// Runs after the fromBuzzWIthPic takeover and may overwrite the same picture fields.
		applyIntentExtras(addPictureText);
	}

	private void setPictureVisible(boolean isVisible)
	{
		if (isVisible) {
			pictureView.setVisibility(View.VISIBLE);
			removePictureView.setVisibility(View.VISIBLE);
		}
		else {
			pictureView.setVisibility(View.GONE);
			removePictureView.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks the extras in a fixed order: "fromMyProfileWithPic", then "fromMyProfileWithText",
	 * then "from_share_intent". The first true one wins. The picture routes take over the upload
	 * image and change the hint; every other route empties the text.
	 */
	private void applyIntentExtras(TextView addPictureText) {
		// take over a picture or clear the text depending on where the screen was opened from
		Intent intent = getIntent();
		if (intent != null) {
			this.fromProfilePicture = intent.getBooleanExtra("fromMyProfileWithPic", false);
			this.fromProfileText = intent.getBooleanExtra("fromMyProfileWithText", false);

			if (this.fromProfilePicture) {
				Bitmap earlier = ImageCache.getCurrentUploadImage();
				if (earlier != null && !earlier.isRecycled()) {
					pictureBitmap = earlier.copy((earlier.getConfig() != null) ? earlier.getConfig() : Bitmap.Config.ARGB_8888, true);
					pictureView.setImageBitmap(pictureBitmap);
					setPictureVisible(true);
					shareButton.setEnabled(true);
					hasPicture = true;
					pictureRect = intent.getParcelableExtra("rectResult");
					messageEdit.setHint(R.string.buzz_share_what_is_happening);
				}
			} else if (fromProfileText) {
				messageEdit.setText(R.string.empty_string);
			} else if (intent.getBooleanExtra("from_share_intent", false)) {
				Bitmap earlier = ImageCache.getCurrentUploadImage();
				if (earlier != null && !earlier.isRecycled()) {
					pictureBitmap = earlier.copy((earlier.getConfig() != null) ? earlier.getConfig() : Bitmap.Config.ARGB_8888, true);
					pictureView.setImageBitmap(pictureBitmap);
					setPictureVisible(true);
					shareButton.setEnabled(true);
					hasPicture = true;
					pictureRect = intent.getParcelableExtra("rectResult");
					messageEdit.setHint(R.string.buzz_share_what_is_happening);
				}

			} else {
				messageEdit.setText(R.string.empty_string);
			}
		} else {
			messageEdit.setText(R.string.empty_string);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// image upload
		if (requestCode == 2 && resultCode != RESULT_CANCELED) {
			Bitmap newer = ImageCache.getCurrentUploadImage();
			if (newer != null && !newer.isRecycled()) {
				pictureBitmap = newer.copy((newer.getConfig() != null) ? newer.getConfig() : Bitmap.Config.ARGB_8888, true);
				pictureView.setImageBitmap(pictureBitmap);
				shareButton.setEnabled(true);
				setPictureVisible(true);
				hasPicture = true;
				pictureRect = intent.getParcelableExtra("rectResult");
				if (messageEdit != null) {
					messageEdit.setHint(R.string.buzz_share_what_is_happening);
				}
			}
		}

		// On cancel with a picture already chosen, the kept bitmap is put back as the cache's
		// upload image. Otherwise the picture state is fully reset.
		if (requestCode == 2 && resultCode == RESULT_CANCELED && hasPicture) {
			ImageCache.setCurrentUploadImage(pictureBitmap);
		} else if (requestCode == 2 && resultCode == RESULT_CANCELED) {
			pictureView.setImageResource(R.drawable.buzz_button_icon_add_picture);
			setPictureVisible(false);
			hasPicture = false;
			pictureRect = null;
			pictureBitmap = null;
		}

		if (requestCode == 8328) {
			// RESULT_OK completes the share; any other result re-enables the share button disabled
			// by the share click.
			if (resultCode == RESULT_OK) {
				completeShare();
			} else {
				shareButton.setEnabled(true);
			}
		}

		// Every result is forwarded, so the Facebook login and permission flows get theirs.
		this.facebookShare.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * select or unselect facebook
	 */
	private void setFacebookSelected(boolean b) {
		if (b) {
			facebookButton.setBackgroundResource(R.drawable.buzz_share_icon_facebook_down);
			facebookSelected = true;
		} else {
			facebookButton.setBackgroundResource(R.drawable.buzz_share_icon_facebook);
			facebookSelected = false;
		}
	}

	/**
	 * With "noRedirect" the screen stays open after logging. Otherwise "redirectToBuzz" opens the
	 * buzz screen, or RESULT_OK is returned to the caller, and the screen finishes.
	 */
	private void completeShare() {
		AnalyticsJsonBuilder.sendWithBaseInfo("buzz.open.share");
		EventLogger.getInstance().logEvent("Buzz - Share Complete");

		ProfileBuzzSection.setForceReload(true);
		NewsCache.setEnabled(true);
		if (getIntent().getBooleanExtra("noRedirect", false) == false) {
			if (getIntent().getBooleanExtra("redirectToBuzz", false)) {
				startActivity(AppUtils.createBuzzIntent(this));
			} else {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}

	/**
	 * Text with a picture posts a photo with a caption, and text alone posts a status. A blank
	 * text posts the photo only if there is one, and nothing otherwise. Facebook is deselected
	 * afterwards in every case, so the next share does not post again.
	 */
	private void postBuzz(String message) {
		if (!StringUtils.isBlank(message)) {
			message = message.trim();

			if (pictureBitmap != null) {
				this.facebookShare.postPhotoBitmap(this, message, new FacebookShareCallback(this.facebookShare, this), pictureBitmap);
			} else {
				this.facebookShare.postStatus(this, message, new FacebookShareCallback(this.facebookShare, this));
			}
		} else if (pictureBitmap != null) {
			this.facebookShare.postPhotoBitmap(this, message, new FacebookShareCallback(this.facebookShare, this), pictureBitmap);
		}

		setFacebookSelected(false);
	}

	@Override
	public void initExtensions() {
		super.initExtensions();

		this.extensions.add(new FooterComponent());
	}

	/**
	 * Runs after the current user is loaded, filling the header that fillUserHeader skipped earlier.
	 */
	@Override
	public void onFinished() {
		fillUserHeader();
		if (!viewsInitialized) {
			initViews();
			viewsInitialized = true;
		}
	}

	@Override
	public void onLoginFailed() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate sets the flag, so this block runs only if the views were not initialized there.
		if (!viewsInitialized) {
			fillUserHeader();
			initViews();
			viewsInitialized = true;
		}

		// don't show this when coming from a Buzz with a picture
		if (!getIntent().getBooleanExtra("fromBuzzWIthPic", false)) {
			LocationRepromptDialog locationDialog = new LocationRepromptDialog(this, Manifest.permission.ACCESS_FINE_LOCATION,
					"buzz");
			// The prompt is shown only when the dialog reports SHOW.
			if (locationDialog.getShowStatus() == PopupShowStatus.SHOW) {
				locationDialog.show();
			}
		}
	}

	@Override
	public boolean isRestartable() {
		return false;
	}

	// BEGIN LoginListener
	@Override
	public void onLoggedIn() {
		// Reached from the Facebook button while unselected, this only selects it. Reached from
		// the share click while selected, it posts the current untrimmed text, which postBuzz
		// trims.
		if (!facebookSelected) {
			setFacebookSelected(true);
			return;
		}
		postBuzz(messageEdit.getText().toString());

	}
	// END LoginListener

	@Override
	public void onError(int errorCode, boolean textOnly) {

	}

	// BEGIN ShareResultListener
	@Override
	public void onSuccess() {

	}
	// END ShareResultListener
}
