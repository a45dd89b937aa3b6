package unnamed;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The peer's round picture shown while the peer is typing; it fades in each time it is shown.
 */
public class UserPicView extends FrameLayout {
	private final ImageView userPic;

	public UserPicView(Context context) {
		super(context);
		userPic = new ImageView(context);
		addView(userPic, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public ImageView getUserPic() {
		return userPic;
	}

	public void onShown() {
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(300);
		userPic.startAnimation(fadeIn);
	}

	public void onHidden() {
		userPic.clearAnimation();
	}
}
