package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.activities.wcmo_wfm.WcmoWfmPopup;
import com.belranix.android.activities.wcmo_wfm.WhoCheckedYouOut;
import com.belranix.android.activities.wcmo_wfm.WhoFavoritedMe;
import com.belranix.android.utils.FeaturePlansEnum;

/**
 * Intents for the two paid lists, "who checked me out" (wcmo) and "who favorited me" (wfm): the
 * list itself, or the popup that unlocks it.
 */
public class FeatureIntents {

	/** The list of who checked the user out. */
	public static Intent createWcmoIntent(Context context) {
		return new Intent(context, WhoCheckedYouOut.class);
	}

	/** The list of who favorited the user. */
	public static Intent createWfmIntent(Context context) {
		return new Intent(context, WhoFavoritedMe.class);
	}

	/** The popup that unlocks the wcmo list. */
	public static Intent createWcmoPopupIntent(Context context) {
		return new Intent(context, WcmoWfmPopup.class).putExtra("IS_WCMO_POPUP", true);
	}

	/** The popup that unlocks the wfm list. */
	public static Intent createWfmPopupIntent(Context context) {
		return new Intent(context, WcmoWfmPopup.class).putExtra("IS_WCMO_POPUP", false);
	}

	public static boolean hasActiveFeature(boolean wcmo) {
		return FeaturePlanManager.isFeatureUnlocked(wcmo ? FeaturePlansEnum.WCMO : FeaturePlansEnum.WFM);
	}

	public static void openFeature(Context context, boolean wcmo) {
		context.startActivity(wcmo ? createWcmoIntent(context) : createWfmIntent(context));
	}

	/** The wcmo list when it is unlocked, its popup otherwise. */
	public static Intent createCheckedYouOutIntent(Context context) {
		return hasActiveFeature(true) ? createWcmoIntent(context) : createWcmoPopupIntent(context);
	}

	/** The wfm list when it is unlocked, its popup otherwise. */
	public static Intent createFavoritedIntent(Context context) {
		return hasActiveFeature(false) ? createWfmIntent(context) : createWfmPopupIntent(context);
	}

	/** The own profile's favorited count opens the wfm list. */
	public static Intent createFavoritesIntent(Context context) {
		return createFavoritedIntent(context);
	}
}
