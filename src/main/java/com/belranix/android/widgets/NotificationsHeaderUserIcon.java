/*
 * Shows a user picture, a chat counter and a pressed-state overlay inflated from a layout, and
 * opens a chat or icebreaker for the set user when tapped. Each constructor inflates the layout
 * into this view and binds the click handler to the constructing context. Touch events toggle the
 * overlay before normal handling. Inside Chat, a tap only acts after setUserID has been given a
 * positive id.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.Chat;
import com.branovan.android.R;

import unnamed.AppUtils;
import unnamed.FeatureActivity;

public class NotificationsHeaderUserIcon extends RelativeLayout {

	private TextView chatCounter;
	private ImageView userPic;
	private View pressedState;
	/**
	 * -1 until setUserID; the click handler reads it at tap time, not at construction.
	 */
	private long userId = -1;

	public NotificationsHeaderUserIcon(Context context) {
		super(context);
		init(context);
		setUpClickListener(context);

	}

	public NotificationsHeaderUserIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setUpClickListener(context);

	}

	public NotificationsHeaderUserIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		setUpClickListener(context);

	}

	private void init(Context context) {
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;

		li = (LayoutInflater) context.getSystemService(inflater);
		// Inflating with this as the parent attaches the layout's views as children of this
		// RelativeLayout.
		View view = li.inflate(R.layout.notifications_header_user_icon, this);

		chatCounter = (TextView) view.findViewById(R.id.notif_header_chat_counter);
		userPic = (ImageView) view.findViewById(R.id.notif_header_user_pic);
		pressedState = view.findViewById(R.id.notif_header_pressed_state);
	}

	private void setUpClickListener(final Context context) {
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips the open only when already in Chat and that screen's getChatUserId value equals
				// userId. Inside Chat, a userId of 0 or less does nothing. Outside Chat, the
				// context must be a FeatureActivity.
				if (!(context instanceof Chat) || (userId > 0 && ((Chat) context).getChatUserId() != userId)) {
					AppUtils.openIcebreakerOrChat((FeatureActivity) context, userId, 33);
				}
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The overlay is updated before the superclass handles the touch, so a press shows even if
		// no click fires.
		setPressedState(event);
		return super.onTouchEvent(event);
	}

	public void setPressedState(MotionEvent event) {
		// A null event hides the overlay, letting callers clear it directly; moves leave it
		// unchanged.
		if (event == null || (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
			pressedState.setVisibility(View.INVISIBLE);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressedState.setVisibility(View.VISIBLE);
		}
	}

	public void setImageDrawable(Drawable userPhoto) {
		// The null checks skip the call when the layout lacks the picture view.
		if (userPic != null)
			userPic.setImageDrawable(userPhoto);
	}

	public void setUserBitmap(Bitmap bitmap) {
		if (userPic != null) {
			userPic.setImageBitmap(bitmap);
		}
	}

	public void setChatCount(int chatCount) {
		if (chatCounter == null)
			return;
		// Counts below 1 hide the badge and counts above 99 show "99+", so 150 reads "99+" and 42
		// reads "42".
		if (chatCount < 1)
			chatCounter.setVisibility(View.INVISIBLE);
		else if (chatCount > 99) {
			chatCounter.setVisibility(View.VISIBLE);
			chatCounter.setText(String.valueOf(99) + "+");
		} else {
			chatCounter.setVisibility(View.VISIBLE);
			chatCounter.setText(chatCount + "");
		}

	}

	public void setUserID(long userID) {
		this.userId = userID;
	}

}
