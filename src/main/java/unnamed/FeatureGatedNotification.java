/*
 * Adds feature-plan gating on top of BaseNotification: each subclass names the plan that unlocks
 * it, and while the current user lacks that plan every text shows someone instead of the sender.
 * Both constructors register the parsed sender with AppController after the base class has filled
 * fromUser.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public abstract class FeatureGatedNotification extends BaseNotification implements PointsOptions {

	public FeatureGatedNotification(SoapObject soapObject) {
		super(soapObject);

		AppController.addUser(fromUser, false);
	}

	public FeatureGatedNotification(JSONObject obj) {
		super(obj);

		AppController.addUser(fromUser, false);
	}

	/**
	 * Determine what feature plan will unlock this notification
	 * 
	 * @return the feature plan or null if notification is unlocked for free
	 */
	public abstract FeaturePlan getFeaturePlan();

	@Override
	public User getFromUser() {
		return fromUser;
	}
	
	public boolean isFeatureUnlocked() {
		String unlocked = UserService.getCurrentUser().getUnlockedFeatures();
		FeaturePlan plan = getFeaturePlan();
		// A null plan counts as unlocked. Otherwise the plan's feature id, as text, must occur in
		// the current user's unlocked-features string; a null string never matches.
		boolean isFeatureUnlocked = plan == null || unlocked != null && unlocked.contains("" + plan.getFeatureId());
		return isFeatureUnlocked;
	}
	
	@Override
	public double getDistance() {
		// Unlike the base value of 0, this needs fromUser to be set.
		return getFromUser().getDistance();
	}
	
	@Override
	public String getTitle() {
		return formatText(title);
	}
	
	@Override
	public String getDescription() {
		return formatText(description);
	}
	
	@Override
	public String getInAppMessage() {
		return formatTextFor(inAppMessage, true);
	}
	
	protected String formatText(String s) {
		return formatTextFor(s, false);
	}
	
	protected String formatTextFor(String s, boolean truncate) {
		String text = "";

		// When locked, the name is replaced with someone even if the sender is known; when
		// unlocked the base rules apply, including truncation.
		if (isFeatureUnlocked()) {
			text = super.formatTextFor(s, truncate);
		} else {
			if (StringUtils.isNullOrEmpty(s)) {
				return text;
			} else {
				text = s.replace(UserTemplate.userTemplate, AppUtils.getAppString(R.string.someone)).replace("[{actor}]", AppUtils.getAppString(R.string.someone));
			}
		}
		
		return text;
	}
	
	@Override
	public void performActionFrom(Context context, String openedFrom) {
		performAction(context);
	}

}
