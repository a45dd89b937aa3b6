/*
 * Holds the views of one user row: bindViews resolves them once per inflated row, and bind fills
 * them from a User each time the row is reused. bind relies on wasDefaultPicture surviving between
 * binds to decide whether the image view should resize. The static helpers map a user's sex code,
 * or a default-picture URL fragment, to default bitmaps. The plain variants return bitmaps held by
 * AppController, while the thumbnail and background variants decode a fresh bitmap from resources
 * on each call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.branovan.android.R;

public class UserListItemHolder {

	public int lastSex = -1;
	public boolean wasDefaultPicture = false;

	public User user;
	public ImageView picture;
	public ProgressBar pictureProgress;
	public ImageView onlineIcon;
	public TextView chatCounter;
	public Button deleteButton;
	public Button unblockButton;

	public TextView genderText;
	public TextView distanceText;
	public TextView timeText;
	public ImageView vipIcon;
	public ImageView icebreakerIcon;
	public ImageView planeIcon;
	public ImageView notificationIcon;

	public TextView nameText;
	public TextView secondLineText;
	public View iconsView;
	public View timeDistView;

	public boolean hasDefaultPicture;

	/**
	 * The name view must be an EmojiTextView, since bind casts it again. The gender, second-line,
	 * icebreaker, plane and VIP views may be absent, and bind checks those for null.
	 */
	public void bindViews(View view) {
		nameText = (EmojiTextView) view.findViewById(R.id.list_item_user_name);
		iconsView = view.findViewById(R.id.list_item_user_icons);
		timeDistView = view.findViewById(R.id.list_item_user_time_dist);
		// profile pic
		picture = (ImageView) view.findViewById(R.id.pic65);
		pictureProgress = (ProgressBar) view.findViewById(R.id.picProgress);
		onlineIcon = (ImageView) view.findViewById(R.id.onlineIcon);
		chatCounter = (TextView) view.findViewById(R.id.list_view_row_chat_counter);
		deleteButton = (Button) view.findViewById(R.id.deleteBtn);
		unblockButton = (Button) view.findViewById(R.id.btn_unblock);

		genderText = (TextView) view.findViewById(R.id.list_item_user_gender);
		distanceText = (TextView) view.findViewById(R.id.list_item_user_distance);
		timeText = (TextView) view.findViewById(R.id.list_item_user_time);
		icebreakerIcon = (ImageView) view.findViewById(R.id.list_item_user_icebreaker_icon);
		planeIcon = (ImageView) view.findViewById(R.id.list_item_user_plane_icon);
		secondLineText = (TextView) view.findViewById(R.id.list_item_user_second_line);
		notificationIcon = (ImageView) view.findViewById(R.id.list_item_user_notification_type);
		vipIcon = (ImageView) view.findViewById(R.id.list_item_user_vip_icon);
	}

	// sex codes: 1 = female, 2 = male
	private void updateGender(int sexInt) {
		if (genderText != null) {
			// Any code other than 1 or 2 clears the text.
			boolean isMaleOrFemale = sexInt == 2 || sexInt == 1;
			if (isMaleOrFemale) {
                if (sexInt == 2) {
                    genderText.setText(R.string.common_male_c);
                } else if (sexInt == 1) {
                    genderText.setText(R.string.common_female_c);
                }
			} else {
				genderText.setText(null);
			}
		}
	}

	/**
	 * Returns the bitmaps held by AppController, not new ones; any code other than 1 or 2 gets the
	 * unknown bitmap.
	 */
	public static Bitmap defaultBitmapForUser(User user) {
		Bitmap bitmap;
		switch (user.getSexInt()) {
			case 1:
				bitmap = AppController.bitmapDefaultFemale;
				break;
			case 2:
				bitmap = AppController.bitmapDefaultMale;
				break;
			default:
				bitmap = AppController.bitmapDefaultUnknown;
		}

		return bitmap;
	}

	/**
	 * Null gives the unknown bitmap. A URL containing default_female gets the female bitmap,
	 * because default_female does not contain default_male.
	 */
	public static Bitmap defaultBitmapForPictureUrl(String url) {
		if (url == null)
			return AppController.bitmapDefaultUnknown;

		if (url.contains("default_male"))
			return AppController.bitmapDefaultMale;
		else if (url.contains("default_female"))
			return AppController.bitmapDefaultFemale;
		else
			return AppController.bitmapDefaultUnknown;
	}

	/**
	 * defaultPictureId must be non-null. Ids matching neither fragment, such as default_unknown,
	 * decode the unknown thumbnail.
	 */
	public static Bitmap defaultThumbnailBitmap(String defaultPictureId) {
		if (defaultPictureId.contains("default_male"))
			return ImageUtils.decodeResource(AppController.getCtx().getResources(), R.drawable.default_male_tn130);
		else if (defaultPictureId.contains("default_female"))
			return ImageUtils.decodeResource(AppController.getCtx().getResources(), R.drawable.default_female_tn130);
		else
			return ImageUtils.decodeResource(AppController.getCtx().getResources(), R.drawable.default_unknown_tn);
	}

	/**
	 * Passes fixed ids so the fragment checks in defaultThumbnailBitmap pick the matching
	 * resource; user must be non-null.
	 */
	public static Bitmap defaultThumbnailBitmapForUser(User user) {
		Bitmap bitmap;

		switch (user.getSexInt()) {
			case 1:
				bitmap = defaultThumbnailBitmap("default_female");
				break;
			case 2:
				bitmap = defaultThumbnailBitmap("default_male");
				break;
			default:
				bitmap = defaultThumbnailBitmap("default_unknown");
		}

		return bitmap;
	}

	public static Bitmap defaultBackgroundBitmap(String defaultPictureId) {
		if (defaultPictureId.contains("default_male"))
			return ImageUtils.decodeResource(AppController.getCtx().getResources(), R.drawable.default_male_bg320);
		else if (defaultPictureId.contains("default_female"))
			return ImageUtils.decodeResource(AppController.getCtx().getResources(), R.drawable.default_female_bg320);
		else
			return ImageUtils.decodeResource(AppController.getCtx().getResources(), R.drawable.default_unknown_bg320);
	}

	/**
	 * Unlike the thumbnail variant, a null user is accepted and gets the unknown background.
	 */
	public static Bitmap defaultBackgroundBitmapForUser(User user) {
		Bitmap bitmap;

		if (user == null) {
			bitmap = defaultBackgroundBitmap("default_unknown");
		} else {
			switch (user.getSexInt()) {
				case 1:
					bitmap = defaultBackgroundBitmap("default_female");
					break;
				case 2:
					bitmap = defaultBackgroundBitmap("default_male");
					break;
				default:
					bitmap = defaultBackgroundBitmap("default_unknown");
			}
		}

		return bitmap;
	}

	public static boolean hasDefaultPictureForUser(User user) {
		boolean result = false;

		String pictureUrl = user.getPictureUrl();
		if(isDefaultPictureUrl(pictureUrl)) {
			result = true;
		}

		return result;
	}

	/**
	 * An empty URL counts as a default picture, as does any URL containing one of the four default
	 * fragments.
	 */
	public static boolean isDefaultPictureUrl(String pictureUrl) {
		if (StringUtils.isEmpty(pictureUrl) ||
				pictureUrl.contains("default_picture") ||
				pictureUrl.contains("default_unknown") ||
				pictureUrl.contains("default_male") ||
				pictureUrl.contains("default_female")) {
			return true;
		}
		return false;
	}

	/**
	 * A null user is stored, and the views keep their previous content.
	 */
	public void bind(User user, ImageListAdapter adapter) {
		this.user = user;
		if (user == null)
			return;


		hasDefaultPicture = hasDefaultPictureForUser(user);
		// show default pictures synchronously until real pictures are loaded
		Bitmap placeholder = null;
		// A default picture gets its placeholder drawn at once, and the request carries empty
		// small and large URLs instead of the user's picture URLs.
		if (this.hasDefaultPicture) {
			placeholder = defaultBitmapForUser(user);
		}

		boolean shouldResizeView = false;
		// Resize only on the switch from a default picture to a real one, for example when a row
		// first bound to a user without a photo is reused for one with a photo.
		if (wasDefaultPicture & !this.hasDefaultPicture) {
			shouldResizeView = true;
		}

		// Stored for the next bind of this holder.
		wasDefaultPicture = this.hasDefaultPicture;

		adapter.putImage(new ImageRequest(picture, (hasDefaultPicture ? "" : UserPictureUtils.getSmallPictureUrl(user)),
				(hasDefaultPicture ? "" : UserPictureUtils.getLargePictureUrl(user)),
				pictureProgress, placeholder, -1, false, 0, true, null).setResizeToView(shouldResizeView));

		notificationIcon.setVisibility(View.GONE);

		if (user.isOnline()) {
			onlineIcon.setVisibility(View.VISIBLE);
		} else {
			onlineIcon.setVisibility(View.GONE);
		}

		// The counter shows this user's new message count and is hidden at zero.
		int chats = MessagesCache.getInstance().getNewMessageCount(user.getId());
		if (chats > 0) {
			chatCounter.setVisibility(View.VISIBLE);
			chatCounter.setText(Integer.toString(chats));
		} else {
			chatCounter.setVisibility(View.GONE);
		}

        boolean icebreakerBusy = IcebreakerChecker.isIcebreakerBusy(user.getId());
		if (icebreakerIcon != null) {
			if (icebreakerBusy) {
				icebreakerIcon.setVisibility(View.VISIBLE);
			} else {
				icebreakerIcon.setVisibility(View.GONE);
			}
		}

        if (planeIcon != null) {
            if (user.isUserTraveling()) {
                planeIcon.setVisibility(View.VISIBLE);
            } else {
                planeIcon.setVisibility(View.GONE);
            }
        }

		// VIP shows only when bought and when neither travelling nor the busy icebreaker state
		// applies, so it never shows alongside those states.
		if (vipIcon != null) {
			if (user.isVipSubscriptionBought() && !user.isUserTraveling() && !icebreakerBusy) {
				vipIcon.setVisibility(View.VISIBLE);
			} else {
				vipIcon.setVisibility(View.GONE);
			}
		}

		String name = StringUtils.formatName(user.getFirstName(), AppContext.getContext());
		String age = "";

		// The age is appended only when positive; for example, a first name with age 25 shows as
		// the name followed by ", 25".
		if (user.getAge() > 0)
			age = ", " + user.getAge();

		((EmojiTextView) nameText).setEmojiText(name + age);

		if (secondLineText != null) {
			String location;
			// Teen users get an empty second line instead of a location.
			if (user.isTeen()) {
				location = "";
			} else {
				location = DisplayFormatter.getLocationString(user);
			}
			secondLineText.setText(location);
		}
		updateGender(user.getSexInt());
	}
}
