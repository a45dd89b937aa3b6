/*
 * Remembers for each DialogType whether that dialog has been shown. Each flag is backed by a
 * boolean preference, and all of them are cached in an array that the constructor loads once. The
 * class also supplies the string resources for the accept and decline prompts.
 */
package unnamed;

import com.belranix.android.activities.swipepagers.DialogType;
import com.branovan.android.R;

public class DialogShownTracker implements CardAdapter {
	protected String getPrefsName() {
		return "chat_requests_shared_prefs";
	}

	public String getPrefKey(DialogType type) {
		// Keys use the enum ordinal, so ordinal 2 gives "dialog_shown2", and reordering DialogType
		// therefore moves flags to different keys.
		return this.getKeyPrefix() + type.ordinal();
	}

	protected String getKeyPrefix() {
		return "dialog_shown";
	}

	/**
	 * There is one slot per DialogType, indexed by ordinal, and this class only ever sets a slot
	 * to true.
	 */
	public final boolean[] shown = new boolean[DialogType.values().length];

	public DialogShownTracker() {
		this.loadShownFlags();
	}

	@Override
	public void markShown(DialogType type) {
		// Written to preferences first, then cached. wasShown reads only the cache.
		PrefsHelper.putBoolean(this.getPrefsName(), this.getPrefKey(type), true);
		this.shown[type.ordinal()] = true;
	}

	@Override
	public boolean wasShown(DialogType type) {
		return this.shown[type.ordinal()];
	}

	private void loadShownFlags() {
		DialogType[] values = DialogType.values();

		for (int i = 0; i < values.length; ++i) {
			DialogType type = values[i];
			this.shown[type.ordinal()] = PrefsHelper.getBoolean(this.getPrefsName(),
					this.getPrefKey(type), false);
		}
	}

	@Override
	public int getDenyTitle() {
		return R.string.inbox_decline_message_q;
	}

	@Override
	public int getDenyConfirmText() {
		return R.string.decline;
	}

	@Override
	public int getDenyButtonMessage() {
		return R.string.inbox_decline_message_desc;
	}

	@Override
	public int getDenySwipeMessage() {
		return R.string.inbox_decline_swipe_message_desc;
	}

	@Override
	public int getAcceptTitle() {
		return R.string.inbox_accept_message_q;
	}

	@Override
	public int getAcceptConfirmText() {
		return R.string.accept;
	}

	@Override
	public int getAcceptButtonMessage() {
		return R.string.inbox_accept_message_desc;
	}

	@Override
	public int getAcceptSwipeMessage() {
		return R.string.inbox_accept_swipe_message_desc;
	}
}
