package unnamed;

import com.belranix.android.activities.swipepagers.DialogType;

/**
 * Supplies the one-time confirm dialogs of a swipe card: whether each was shown already, and the
 * string ids of its title, message and confirm button.
 */
public interface CardAdapter {

	public boolean wasShown(DialogType type);

	public void markShown(DialogType type);

	public int getDenyTitle();

	public int getDenyButtonMessage();

	public int getDenySwipeMessage();

	public int getDenyConfirmText();

	public int getAcceptTitle();

	public int getAcceptButtonMessage();

	public int getAcceptSwipeMessage();

	public int getAcceptConfirmText();

}
