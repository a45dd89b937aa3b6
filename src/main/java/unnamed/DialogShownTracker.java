package unnamed;

import com.belranix.android.activities.swipepagers.DialogType;
import com.branovan.android.R;

/**
 * Remembers for each DialogType whether its dialog has been shown, persisted in shared preferences
 * and mirrored in an array. It also supplies the accept and decline string ids.
 */
public class DialogShownTracker implements CardAdapter {
	protected String getPrefsName() {
		return "chat_requests_shared_prefs";
	}

	public String getPrefKey(DialogType type) {
		// The key uses the enum ordinal, for example "dialog_shown0". Reordering DialogType
		// changes which stored flag belongs to which type.
		return this.getKeyPrefix() + type.ordinal();
	}

	protected String getKeyPrefix() {
		return "dialog_shown";
	}

	/**
	 * Field initializers run before the constructor body, so the array is already sized when
	 * loadShownFlags runs.
	 */
	public final boolean[] shown = new boolean[DialogType.values().length];

	/**
	 * Subclass overrides of getPrefsName and getKeyPrefix are called here before subclass fields
	 * are set, so they must return constants.
	 */
	public DialogShownTracker() {
		this.loadShownFlags();
	}

	@Override
	public void markDialogShown(DialogType type) {
		// Written to preferences first, then cached. isDialogShown reads only the cache.
		PrefsHelper.putBoolean(this.getPrefsName(), this.getPrefKey(type), true);
		this.shown[type.ordinal()] = true;
	}

	@Override
	public boolean isDialogShown(DialogType type) {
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
	public int declineTitleResId() {
		return R.string.inbox_decline_message_q;
	}

	@Override
	public int declineButtonResId() {
		// The accept and decline button labels come from another library's R class.
		return com.millennialmedia.R.string.decline;
	}

	@Override
	public int declineDescriptionResId() {
		return R.string.inbox_decline_message_desc;
	}

	@Override
	public int declineSwipeDescriptionResId() {
		return R.string.inbox_decline_swipe_message_desc;
	}

	@Override
	public int acceptTitleResId() {
		return R.string.inbox_accept_message_q;
	}

	@Override
	public int acceptButtonResId() {
		return com.millennialmedia.R.string.accept;
	}

	@Override
	public int acceptDescriptionResId() {
		return R.string.inbox_accept_message_desc;
	}

	@Override
	public int acceptSwipeDescriptionResId() {
		return R.string.inbox_accept_swipe_message_desc;
	}
}
