package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belranix.android.activities.registrationflow.RegistrationFlowManager.PreLoginPageType;
import com.belranix.android.connector.enums.BelranixMenuRedirector;

/**
 * Hands the start and sign-up chain on to its next screen. The caller names the screen with the
 * "nextActivity" code; the next screen gets the caller's extras and data. The router has no view
 * of its own and closes at once.
 */
public class IntentRouter extends GenericActivity {

	/** Invite friends, the sign-up step after the profile. */
	public static final int INVITE_FRIENDS = 2;
	/** The sign-up landing page. */
	public static final int REGISTRATION_START = 3;
	/** The profile check after a Facebook login. */
	public static final int FACEBOOK_ACCOUNT_UPDATE = 5;
	/** The main screen after a login, or the screen a push message or a deep link asks for. */
	public static final int AFTER_LOGIN = 6;
	/** The main screen at the end of sign-up. */
	public static final int REGISTRATION_END = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(createNextIntent(this, getIntent()));
		finish();
	}

	/**
	 * Opens the screen the router intent names, without the router in between. Callers that are
	 * done finish themselves.
	 */
	public static void startNextActivity(Intent routerIntent, Activity activity) {
		activity.startActivity(createNextIntent(activity, routerIntent));
	}

	/**
	 * An unknown or missing code counts as AFTER_LOGIN.
	 */
	static Intent createNextIntent(Context context, Intent routerIntent) {
		Intent next = new Intent(routerIntent);
		next.removeExtra("nextActivity");

		switch (routerIntent.getIntExtra("nextActivity", AFTER_LOGIN)) {
			case INVITE_FRIENDS:
				next.setClass(context, PreLoginPageType.Referral2.getActivityClass());
				break;
			case REGISTRATION_START:
				next.setClass(context, PreLoginPageType.Tutorial.getActivityClass());
				next.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				break;
			case FACEBOOK_ACCOUNT_UPDATE:
				next.setClass(context, PreLoginPageType.UpdateFacebookAfterLogin.getActivityClass());
				break;
			case REGISTRATION_END:
				AppUtils.routeToMeetPeople(context, next);
				break;
			default:
				next = createAfterLoginIntent(context, routerIntent, next);
				break;
		}
		return next;
	}

	/**
	 * A push message's view wins over a deep link, and a deep link over the chats redirect. Each
	 * falls back to the main screen when it names nothing.
	 */
	private static Intent createAfterLoginIntent(Context context, Intent routerIntent, Intent next) {
		Intent target = null;
		String view = IntentExtras.getStringExtra("view", routerIntent);
		if (view != null) {
			target = PushIntentFactory.buildPushIntent(context, view, IntentExtras.getStringExtra("customId", routerIntent));
		} else if (routerIntent.getData() != null) {
			target = new DeepLinkResolver(context, routerIntent.getData()).buildIntent();
		}

		if (target == null) {
			target = next;
			if (IntentExtras.getParcelableExtra(BelranixMenuRedirector.REDIRECT, routerIntent) == BelranixMenuRedirector.GOTO_CHATS) {
				AppUtils.routeToChats(context, target);
			} else {
				AppUtils.routeToMeetPeople(context, target);
			}
		}
		DebugLog.logVerbose("skoutrouter", "after login: " + target);
		return target;
	}
}
