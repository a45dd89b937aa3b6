/*
 * CardAdapter that remembers which swipe dialogs were already shown, one flag per DialogType. The
 * flags are stored as booleans in a preference file and loaded once in the constructor. It also
 * supplies the string resource ids for the accept and decline dialogs. markShown writes both the
 * preference and the in-memory flag, while wasShown reads only memory, so a change written
 * elsewhere is seen only by a new instance.
 */
package unnamed;

import com.belranix.android.activities.swipepagers.DialogType;
import com.branovan.android.R;

public class SwipeDialogTracker implements CardAdapter {
	
	/**
	 * Indexed by DialogType ordinal; it is public and writable, so setting an entry directly skips
	 * the preference.
	 */
	public final boolean[] dialogShown = new boolean[DialogType.values().length];

	public SwipeDialogTracker() {
		loadShownState();
	}
	
	@Override
	public void markShown(DialogType type) {
		String prefName = getPrefsName();
		String key = getPrefKey(type);
		
		PrefsHelper.putBoolean(prefName, key, true);
		dialogShown[type.ordinal()] = true;
	}
	
	@Override
	public boolean wasShown(DialogType type) {	
		return dialogShown[type.ordinal()];
	}
	
	/**
	 * Runs from the constructor, so subclass overrides of the name or prefix must not depend on
	 * subclass fields.
	 */
	private void loadShownState() {
		for (DialogType type : DialogType.values()) {
			String prefName = getPrefsName();
			String key = getPrefKey(type);
			dialogShown[type.ordinal()] = PrefsHelper.getBoolean(prefName, key, false);
		}
	}

	protected String getPrefsName() {
		return "swipe_to_match_prefs";
	}

	/**
	 * The key is the prefix plus the ordinal, so reordering DialogType constants attaches stored
	 * flags to other types.
	 */
	public String getPrefKey(DialogType type) {
		return getPrefKeyPrefix() + type.ordinal();
	}

	protected String getPrefKeyPrefix() {
		return "dialog_shown";
	}
	
	@Override
	public int getDenyTitle() {		
		return R.string.interested_decline_message_q;
	}
	
	@Override
	public int getDenyConfirmText() {
		return R.string.okay;
	}
	

	@Override
	public int getDenyButtonMessage() {
		return R.string.interested_decline_message_desc;
	}
	
	@Override
	public int getDenySwipeMessage() {
		return R.string.interested_decline_swipe_message_desc;
	}

	@Override
	public int getAcceptTitle() {
		return R.string.interested_accept_message_q;
	}

	@Override
	public int getAcceptConfirmText() {
		return R.string.okay;
	}
	
	@Override
	public int getAcceptButtonMessage() {
		return R.string.interested_accept_message_desc;
	}

	@Override
	public int getAcceptSwipeMessage() {
		return R.string.interested_accept_swipe_message_desc;
	}

}
