/*
 * Implements a swipeable profile card on top of SwipeView. setType picks the variant, setupViews
 * looks up and wires the child views, and setUser binds name, text and photo, running setupViews
 * first if it has not run. Accept and deny, whether from swipes or buttons, first show a
 * confirmation dialog the first time each DialogType comes up, tracked by the CardAdapter. Only
 * after that do they call SwipeView's own swipe, and cancelling the dialog calls cancelSwipe. The
 * report button acts only on the central card, and reports start ReportIssue on the hosting
 * BaseActivity.
 */
package com.belranix.android.widgets.chatrequests;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.ReportIssue;
import com.belranix.android.activities.swipepagers.DialogType;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.branovan.android.R;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CardAdapter;
import unnamed.ImageListener;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.PagerControllerListener;
import unnamed.RoundedCornerDrawable;
import unnamed.StringUtils;
import unnamed.UserInfoBinder;
import unnamed.ViewUtils;

/**
 * @brief Swipeable card with a user's profile information, used by the chat requests and Interested screens.
 */
public class ProfileSwipeView extends com.belranix.android.widgets.swipeviews.SwipeView {

	/**
	 * Static, so every card uses one ImageLoader.
	 */
	private static ImageLoader sharedImageLoader = new ImageLoader(false);

	private View messageContainer;

	private UserInfoBinder titleBinder;

	private PagerControllerListener pagerControllerListener;

	private ImageView photoView;

	private EmojiTextView messageView;

	private CardAdapter dialogContentProvider;

	private User user;

	public enum Type {
		CHAT_REQUESTS,
		INTERESTED,
		INTERESTED_HORIZONTAL
	}

	private Type viewType;

	private ProfileSwipeView.OpenProfileListener openProfileListener;

	private boolean compactLayout;

	private boolean imageRadiusBottom = true;

	/**
	 * Keeps the bottom margin reduction from applying twice when setupViews runs again.
	 */
	private boolean bottomMarginAdjusted = false;

	/**
	 * Set once setupViews has looked up the views; until then setUser calls setupViews, and
	 * afterwards it calls bindUser.
	 */
	private boolean viewReady = false;

	// whether this card is in front; only then clicks open the profile or the report menu
	private boolean centralPage;

	public ProfileSwipeView(Context context) {
		super(context);
		createTitleBinder();
	}

	public ProfileSwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createTitleBinder();
	}

	public void setIsCentralPage(boolean centralPage) {
		this.centralPage = centralPage;
	}

	public ProfileSwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createTitleBinder();
	}

	/**
	 * Every constructor creates the binder, so that setupViews has something to bind views
	 * to.
	 */
	private void createTitleBinder() {
		titleBinder = new UserInfoBinder(getContext());
	}

	@Override
	public int getInnerLayoutId() {
		return R.id.chat_request_view_to_animate;
	}

	/**
	 * Must run after setType, because compactLayout and the choice of message view both depend on
	 * viewType. A user already stored by setUser is bound once the lookup is done.
	 */
	public void setupViews() {
		super.setupAnimators();

		final int screenSize = getResources().getConfiguration().screenLayout;
		// Compact only for non-horizontal types on small or normal screens. For example, an
		// INTERESTED card on a normal screen is compact, so bindUser hides its about text;
		// INTERESTED_HORIZONTAL is never compact.
		compactLayout = viewType != com.belranix.android.widgets.chatrequests.ProfileSwipeView.Type.INTERESTED_HORIZONTAL
		        && ((screenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL || (screenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);

		/* lookup your views */
		if (viewType == Type.CHAT_REQUESTS) {
			// Chat requests show the last message and the other types show the about text; the
			// unused wrapper is hidden.
			messageView = (EmojiTextView) findViewById(R.id.chat_request_message);
			messageContainer = findViewById(R.id.chat_request_message_wrapper);

			findViewById(R.id.chat_request_about_wrapper).setVisibility(View.GONE);
		} else {
			messageView = (EmojiTextView) findViewById(R.id.chat_request_about);
			messageContainer = findViewById(R.id.chat_request_about_wrapper);

			View tmp = findViewById(R.id.chat_request_message_wrapper);
			// The message wrapper may be absent from the layout, hence the null check.
			if (tmp != null) {
				tmp.setVisibility(View.GONE);
			}
		}

		titleBinder.bindViews((EmojiTextView) findViewById(R.id.chat_request_title_name),
		        (TextView) findViewById(R.id.chat_request_title_age), (TextView) findViewById(R.id.chat_request_subtitle),
		        (ImageView) findViewById(R.id.chat_request_title_online_dot));

		photoView = (ImageView) findViewById(R.id.chat_request_photo);

		View titleToggle = findViewById(R.id.chat_request_title_info);
		photoView.setOnClickListener(photoClickListener);
		titleToggle.setOnClickListener(photoClickListener);

		View bttnReport = findViewById(R.id.chat_requests_report_btn);

		bttnReport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProfileSwipeView.this.centralPage) {
					showReportMenu();
				}
			}
		});

		viewReady = true;

		if (user != null) {
			bindUser();
		}

		// Only INTERESTED cards lose 50 dp of bottom margin; the other types keep the layout's
		// height.
		if (viewType == Type.INTERESTED && !bottomMarginAdjusted) {
			View bottomMargin = findViewById(R.id.profile_request_bottom_margin_view);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomMargin.getLayoutParams();
			params.height -= ViewUtils.dpToPx(50f, getContext());
			bottomMargin.setLayoutParams(params);
		}

		bottomMarginAdjusted = true;
	}

	private void showReportMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The list has a single entry, and the click compares the picked text with it before
		// reporting.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.select_dialog_item);
		final String reportItem = getContext().getString(R.string.report_user);
		adapter.add(reportItem);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				String item = adapter.getItem(i);
				if (item != null && item.equals(reportItem)) {
					reportUser();
				}
			}
		});
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	private void reportUser() {
		long userId = getUserId();
		if (userId != -1) {
			// The context is cast to BaseActivity, so reporting needs the card to sit in one; the
			// result arrives with request code 18382.
			ReportIssue.startUserReportForResult((BaseActivity) getContext(), userId, 18382);
		}
	}

	public long getUserId() {
		// -1 stands for no user; reportUser and the photo click skip that value.
		return user != null ? user.getId() : -1;
	}

	private void bindUser() {
		// Needs a non-null user and views that have been looked up; it is reached only from
		// setupViews with a stored user, or from setUser after viewReady.
		titleBinder.bind(user);
		if (viewType == Type.CHAT_REQUESTS) {
			Message lastMessage = user.getLastMessage();
			// With no last message, the view keeps whatever text it showed before.
			if (lastMessage != null) {
				setMessageText(lastMessage.getDescriptionText(), true);
			}
		} else {
			if (compactLayout || StringUtils.isNullOrEmpty(user.getAbout())) {
				setMessageVisibility(View.GONE);
			} else {
				setMessageVisibility(View.VISIBLE);
				setMessageText(user.getAbout(), true);
			}
		}
		loadPhoto(photoView, user);
	}

	private void setMessageText(String text, boolean keepSmilies) {
		if (messageView != null) {
			messageView.applyEmojiText(text, keepSmilies);
		}
	}

	private void setMessageVisibility(int visibility) {
		if (messageContainer != null) {
			messageContainer.setVisibility(visibility);
		}
	}

	public void setUser(User user) {
		this.user = user;

		if (!viewReady) {
			setupViews();
		} else {
			bindUser();
		}
	}

	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Photo and title taps act only on CHAT_REQUESTS cards. A non-central card passes
			// itself to onPagerSwipe, and the central one opens the profile and notifies
			// openProfileListener.
			if (viewType == Type.CHAT_REQUESTS) {
				if (!centralPage) {
					if (pagerControllerListener != null) {
						pagerControllerListener.onPagerSwipe(ProfileSwipeView.this);
					}
				} else {
					final long userId = getUserId();
					if (userId != -1) {
						AppUtils.openProfile(getContext(), userId, -1);
						openProfileListener.onOpenProfile(userId);
					}
				}
			}
		}
	};

	private void loadPhoto(ImageView userPhoto, User user) {
		// Both URLs come from the same picture URL, with the _tn image set as the early URL and
		// _tn320 as the main request.
		String thumbUrl = user.getPictureUrl() + "_tn.jpg";
		String fullUrl = user.getPictureUrl() + "_tn320.jpg";
		// Sex value 2 picks the male placeholder, and any other value picks the female one.
		final int defPhoto = user.getSexInt() == 2 ? R.drawable.default_male_bg320 : R.drawable.default_female_bg320;

		sharedImageLoader.putImage(
		        new ImageRequest(userPhoto, fullUrl).setEarlyUrl(thumbUrl).setPlaceholderResId(defPhoto).setFadeIn(false)
		                .setListener(new ImageListener() {
			                @Override
			                public void setImage(ImageRequest request, Bitmap bitmap, boolean fromMemory, boolean finished) {
				                final float r = AppUtils.dpToPx(3f);
				                // With imageRadiusBottom true, the 3 dp radius goes in the last
				                // two corner arguments; with false, it goes in the first two.
				                final RoundedCornerDrawable drawable = imageRadiusBottom ? new RoundedCornerDrawable(bitmap, 0, 0, r, r)
				                        : new RoundedCornerDrawable(bitmap, r, r, 0, 0);
				                userPhoto.setImageDrawable(drawable);
			                }
		                }));
	}

	public static interface OpenProfileListener {
		void onOpenProfile(long userId);
	}

	public void setOpenProfileListener(ProfileSwipeView.OpenProfileListener listener) {
		openProfileListener = listener;
	}

	public void setPagerControllerListener(PagerControllerListener pagerControllerListener) {
		this.pagerControllerListener = pagerControllerListener;
	}

	public void setDialogContentProvider(CardAdapter dialogContentProvider) {
		this.dialogContentProvider = dialogContentProvider;
	}

	@Override
	public void swipeBackward() {
		// SwipeView gesture swipes come through this override so the dialog check runs; the actual
		// swipe is SwipeView's swipeBackward.
		denyWithDialog(false, false);
	}

	@Override
	public void swipeForward() {
		acceptWithDialog(false);
	}

	// deny after firing dialog
	public void deny(boolean button) {
		denyWithDialog(button, false);
	}

	/**
	 * force skips the dialog. Otherwise the first call for a DialogType marks it shown and opens
	 * the dialog, so the swipe completes only on confirm; later calls swipe at once.
	 */
	public void denyWithDialog(boolean button, boolean force) {
		final DialogType dialog = button ? DialogType.DENY_BUTTON : DialogType.DENY_SWIPE;
		if (force || dialogContentProvider.wasShown(dialog)) {
			super.swipeBackward();
		} else {
			dialogContentProvider.markShown(dialog);
			showDenyDialog(button);
		}
	}

	public void acceptWithDialog(boolean button) {
		final DialogType dialog = button ? DialogType.ACCEPT_BUTTON : DialogType.ACCEPT_SWIPE;
		// Same once-only rule as denyWithDialog, but without a force option.
		if (dialogContentProvider.wasShown(dialog)) {
			super.swipeForward();
		} else {
			dialogContentProvider.markShown(dialog);
			showAcceptDialog(button);
		}
	}

	private void showDenyDialog(boolean button) {
		showConfirmDialog(
		        dialogContentProvider.getDenyTitle(),
		        button ? dialogContentProvider.getDenyButtonMessage() : dialogContentProvider.getDenySwipeMessage(),
		        dialogContentProvider.getDenyConfirmText(),
		        new Runnable() {
			        public void run() {
				        // ProfileSwipeView.super reaches SwipeView's implementation from inside
				        // the anonymous class, bypassing this class's override.
				        ProfileSwipeView.super.swipeBackward();
			        }
		        });
	}

	private void showAcceptDialog(boolean button) {
		showConfirmDialog(
		        dialogContentProvider.getAcceptTitle(),
		        button ? dialogContentProvider.getAcceptButtonMessage() : dialogContentProvider.getAcceptSwipeMessage(),
		        dialogContentProvider.getAcceptConfirmText(),
		        new Runnable() {
			        public void run() {
				        ProfileSwipeView.super.swipeForward();
			        }
		        });
	}

	/**
	 * title, message and button are string resource ids taken from the CardAdapter.
	 */
	private void showConfirmDialog(int title, int message, int button, final Runnable runOnConfirm) {
		final Context context = getContext();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				runOnConfirm.run();
			}
		});
		// The Cancel button and dialog cancellation both call cancelSwipe, so declining has the
		// same effect either way.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelSwipe();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelSwipe();
			}
		});
		final AlertDialog dialog = builder.create();
		// Touches outside the dialog do not close it, so one of its buttons, or a cancel, ends it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void setType(ProfileSwipeView.Type viewType) {
		this.viewType = viewType;
	}

	public void setImageRadiusBottom(boolean newValue) {
		this.imageRadiusBottom = newValue;
	}

}
