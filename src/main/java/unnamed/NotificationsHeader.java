package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belranix.android.connector.User;
import com.belranix.android.widgets.NotificationsHeaderUserIcon;
import com.branovan.android.R;

import java.util.List;

/**
 * The notifications header: an icon per recent chat user, which opens that chat. Hidden while
 * there is nobody to show.
 */
public class NotificationsHeader {

	private final ViewGroup wrapper;

	public NotificationsHeader(View wrapper) {
		this.wrapper = (ViewGroup) wrapper;
	}

	public void setTitleClickable(boolean clickable) {
		wrapper.setClickable(clickable);
	}

	/**
	 * The pictures load through tasks of the given host.
	 */
	public void setRecentUsers(List<User> users, ActivityTaskHost host) {
		wrapper.removeAllViews();
		wrapper.setVisibility(users == null || users.isEmpty() ? View.GONE : View.VISIBLE);
		if (users == null) {
			return;
		}
		for (User user : users) {
			NotificationsHeaderUserIcon icon = new NotificationsHeaderUserIcon(wrapper.getContext());
			icon.setUserID(user.getId());
			ImageView picture = (ImageView) icon.findViewById(R.id.notif_header_user_pic);
			if (picture != null) {
				new CachedImageTask(host, picture, true).execute(UserPictureUtils.getSmallPictureUrl(user));
			}
			wrapper.addView(icon);
		}
	}
}
