package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.belranix.android.connector.Gift;
import com.branovan.android.R;

/**
 * Sends a gift the user picked (in the chat's gift tab or the gift store) to one user, after a
 * confirmation. A gift sent from the store ends the store screen with the gift as its result
 * (SendGiftFeature:selectedGift); the chat's listener reloads the chat so the gift shows.
 */
public class GiftController extends LifecycleFeature implements SendGiftTask.SendGiftCallback {

	public interface Listener {
		void markChatRead();
	}

	private final Activity activity;
	private Listener listener;
	private long userId;
	private String userName = "";
	private boolean fromChat;
	private boolean enabled;
	private boolean visible;
	private Gift sentGift;

	public GiftController(Activity activity) {
		this.activity = activity;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFromChat(boolean fromChat) {
		this.fromChat = fromChat;
	}

	/** The gift store sends whatever is picked; the chat only while the controller is enabled. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A gift picked in the gift store. */
	public void addGift(Gift gift) {
		confirmAndSend(gift);
	}

	/** A gift picked in the chat's gift tab. */
	public void selectGift(Gift gift) {
		if (enabled) {
			confirmAndSend(gift);
		}
	}

	private void confirmAndSend(final Gift gift) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.gifts_confirm_gift)
				.setMessage(activity.getString(R.string.gifts_are_you_sure_you_want_to_give, userName))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sentGift = gift;
						new SendGiftTask(userId, gift, fromChat, GiftController.this).execute();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void onStart() {
		Toast.makeText(activity, R.string.gifts_sending_gift, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess() {
		Toast.makeText(activity, activity.getString(R.string.gifts_you_gave_the_gift_to, userName),
				Toast.LENGTH_SHORT).show();
		if (listener != null) {
			listener.markChatRead();
		} else {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("SendGiftFeature:selectedGift", sentGift));
			activity.finish();
		}
	}

	@Override
	public void onFailure() {
		Toast.makeText(activity, activity.getString(R.string.gifts_the_gift_was_not_sent_to, userName),
				Toast.LENGTH_SHORT).show();
	}
}
