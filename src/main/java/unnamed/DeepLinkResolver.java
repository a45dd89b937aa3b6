/*
 * Turns an incoming link Uri into an Intent for the screen it names. The constructor keeps the
 * Uri's path, or its host when the path is empty or "/", so a link whose host is "chat" routes
 * like one whose path is "/chat". buildIntent starts from a meet-people intent and adjusts or
 * replaces it according to the first keyword the path contains. Ids come from later path segments
 * or from the "id" query parameter, and an empty or unrecognized path gives null.
 * getFallbackIntent matches only the host, against passport, vip and s2c.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belranix.android.activities.Chat;
import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.FeatureMe;
import com.belranix.android.activities.FindByBelranixID;
import com.belranix.android.activities.MyProfile;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.activities.invitefriends.InviteFriends;
import com.belranix.android.activities.offerwalls.OfferWallS2S;
import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.activities.points.EarnFreePointsActivity;
import com.belranix.android.activities.swipepagers.InterestedMatch;
import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.connector.User;
import com.belranix.android.utils.FeaturePlansEnum;
import com.belranix.android.widgets.bottomnavbar.MainTabs;

public class DeepLinkResolver {

	/**
	 * Value of the "opened_from" extra put on the WCMO and WFM intents built here.
	 */
	public final String deepLinkSource = "deep_link";

	private Context context;
	private Uri uri;
	private String path;
	/**
	 * String.matches requires the whole path to fit, so "/a/Xy12/" matches, while "/a/Xy12" (no
	 * trailing slash) and "/e/Xy12/" do not.
	 */
	private final String invitePathPattern = "/[abcdyfgh]/[a-zA-Z0-9]+/";

	public DeepLinkResolver(Context context, Uri uri) {
		super();
		this.context = context;
		this.uri = uri;
		if (uri != null) {
			this.path = uri.getPath();
			// Links that carry their target in the host rather than the path are resolved from the
			// host.
			if (StringUtils.isEmpty(path) || "/".equals(path)) {
				this.path = uri.getHost();
			}
		}
	}

	public String getPath() {
		return path;
	}

	/**
	 * Branches test with contains in a fixed order, so the order settles overlaps. "meet_people"
	 * is tested first, a "hotlist/buzz" path takes the hotlist branch, and "interested_match" must
	 * stay before "interested". In branches gated by isOnlineOrNotify, an offline device keeps the
	 * default meet-people intent.
	 */
	public Intent buildIntent() {
		// Default result. Most branches change its class or extras rather than building a new
		// intent.
		Intent intent = AppUtils.createMeetPeopleIntent(context);

		if (!StringUtils.isEmpty(path)) {
			if (path.contains("meet_people")) {
				if (path.contains("whoCheckedMeOut")) {
					// Users who have unlocked WCMO get the WCMO screen. All others are routed to
					// meet people with view 7.
					if (FeaturePlanManager.isFeatureUnlocked(FeaturePlansEnum.WCMO)) {
						// Who checked me out
						if (NetworkHelper.isOnlineOrNotify(context)) {
							intent = FeatureIntents.createWcmoIntent(context);
							intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 9);
							intent.putExtra("opened_from", deepLinkSource);
						}
					} else {
						// Upsell: who check me out
						AppUtils.routeToMeetPeople(context, intent);
						intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 7);
					}
				} else {
					// Meet People
					intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 1);
					intent.putExtra("clear", true);
				}
			} else if (path.contains("hotlist")) {
				// Either an "action=buzz" query or a "hotlist/buzz" path opens buzz with the
				// favorites action. Any other hotlist link opens Contacts.
				String action = uri.getQueryParameter("action");
				// Hotlist
				if ((!StringUtils.isEmpty(action) && action.equals("buzz")) || path.contains("hotlist/buzz")) {
					intent.putExtra("clear", false);
					intent.setAction("action_favorites");
					AppUtils.routeToBuzz(context, intent);
				} else { // Hotlist
					intent.setClass(context, Contacts.class);
					intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 6);
				}
			} else if (path.contains("chat")) {
				// Chat
				long userId = getUserIdFromUri(uri);
				// A value of -1 means the "id" query parameter is missing or not a number.
				if (userId == -1) {
					AppUtils.routeToChats(context, intent);
				} else if (getUserById(userId) != null) {
					MessagesCache.getInstance().getMessagesOrLoad(userId, false);
					 intent.setClass(context, Chat.class);
					 intent.putExtra("userID", userId);
					 intent.putExtra("reloadChatEvenIfOldUser", true);
					 intent.putExtra("fromChatsMenu", false);
				} else { // user not found
					AppUtils.routeToChats(context, intent);
				}
			} else if (path.contains("lookAtMe")) {
				// Look at me
				AppUtils.routeToMeetPeople(context, intent);
				intent.putExtra("clear", false)
						.putExtra("FIND_FLIRTS_SHOW_VIEW", 1);
			} else if (path.contains("featureMe") || path.contains("featureme")) {
				// featureMe
				intent.setClass(context, FeatureMe.class);
				intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 16);
			} else if (path.contains("whoFavedMe") || path.contains("wfm")) {
				// who faved me
				if (NetworkHelper.isOnlineOrNotify(context)) {
					intent = FeatureIntents.createWfmIntent(context);
					intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 17);
					intent.putExtra("opened_from", deepLinkSource);
				}
			} else if (path.contains("notifications")) {
				// notifications
				AppUtils.routeToMeetPeople(context, intent);
				intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 7);
			} else if (path.contains("points")) {
				// earn free points
				intent.setClass(context, EarnFreePointsActivity.class);
				intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 14);
			} else if (path.contains("BUZZ") || path.contains("buzz")) {
				// Buzz
				String postId = getIdParam(uri);
				// getIdParam returns "" for a missing id, so the length test is what sends id-less
				// links to the buzz list.
				if (postId == null || (postId.length() <= 0)) {
					AppUtils.routeToBuzz(context, intent);
				} else {
					AppUtils.setBuzzDetailExtras(context, intent, postId, false);
					intent.putExtra("openKeyboard", true);
				}

			} else if (path.contains("profile")) {
				// Profile View
				long userId = -1;
				// Example: "/profile/123" splits to ["", "profile", "123"], so paths[2] gives 123.
				// "/profile" splits into two parts, so the id comes from the query instead. A
				// non-numeric segment gives -1, which opens the user's own profile.
				String[] paths = path.split("/");
				if (paths.length > 2) {
					try {
						userId = Long.valueOf(paths[2]);
					} catch (NumberFormatException e) {
						userId = -1;
					}
				} else {
					userId = getUserIdFromUri(uri);
				}
				if (userId == -1) {
					intent.setClass(context, MyProfile.class);
					intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 4);
				} else {
					intent.setClass(context, ProfileActivity.class);
					intent.putExtra("userID", userId);
					// Searches the whole Uri string, so "quickExit" anywhere, including the query,
					// sets the extra.
					if (uri.toString().contains("quickExit")) {
						intent.putExtra("quickExit", true);
					}
				}
			} else if (path.contains("s2c")) {
				// Shake To Chat
				AppUtils.routeToShakeToChat(context, intent);
			} else if (path.contains("search/addfriend")) {
				// find by ID
				intent = findByBelranixIdIntent(intent);
			} else if (path.contains("wcmo")) {
				// WCMO
				if (NetworkHelper.isOnlineOrNotify(context)) {
					intent = FeatureIntents.createWcmoIntent(context);
					intent.putExtra("opened_from", deepLinkSource);
				}
			} else if (path.contains("passport")) {
				// Passport
				intent.setClass(context, PassportActivity.class);
			} else if (path.contains("addfriends")) {
				// add friends
				intent.setClass(context, InviteFriends.class);
			} else if (path.contains("offerwall")) {
				// offerwall
				intent.setClass(context, ServerConfigManager.getCurrentConfig().isOfferWallS2SEnabled() ? OfferWallS2S.class : EarnFreePointsActivity.class);
			} else if (path.contains("interested_match")) {
				// interested match
				long userId = -1;
				// Parses ids the same way as the profile branch. Without an id, the default tab
				// opens instead of the match screen.
				String[] paths = path.split("/");
				if (paths.length > 2) {
					try {
						userId = Long.valueOf(paths[2]);
					} catch (NumberFormatException e) {
						userId = -1;
					}
				} else {
					userId = getUserIdFromUri(uri);
				}
				if (userId == -1) {
					AppUtils.routeToTab(context, intent, MainTabs.DEFAULT);
				} else {
					 intent.setClass(context, InterestedMatch.class);
					 intent.putExtra("userId", userId);
				}
			} else if (path.contains("interested")) {
				AppUtils.routeToTab(context, intent, MainTabs.DEFAULT);
			} else {
				// Paths that match no keyword are tried as invite links. Anything else yields
				// null.
				intent = getInviteIntent();
				if (intent == null) {
					// unrecognized path
					intent = null;
				}
			}
		} else {
			intent = null;
		}
		return intent;
	}

	/**
	 * Invite links open Contacts and carry the full Uri string as "PARAM_INVITE_LINK".
	 */
	public Intent getInviteIntent() {
		Intent intent;
		if (!StringUtils.isEmpty(path) && path.matches(invitePathPattern)) {
			// Invite Link
			intent = new Intent(context, Contacts.class);
			intent.putExtra("PARAM_INVITE_LINK", uri.toString());
		} else {
			intent = null;
		}
		return intent;
	}

	public Intent getPassportIntent() {
		Intent intent=null;
		// The host is compared ignoring case, so "PASSPORT" matches too. A null Uri or host gives
		// null.
		if (uri != null && uri.getHost() != null && uri.getHost().equalsIgnoreCase("passport")) {
			intent = new Intent(context, PassportActivity.class);
		}
		return intent;
	}


	public Intent getS2cIntent() {
		Intent intent=null;
		if (uri != null && uri.getHost() != null && uri.getHost().equalsIgnoreCase("s2c")) {
			// Starts from an empty intent, which routeToShakeToChat fills in.
			intent = new Intent();
			AppUtils.routeToShakeToChat(context, intent);
		}
		return intent;
	}

	public Intent getVipIntent() {
		Intent intent=null;
		if (uri != null && uri.getHost() != null && uri.getHost().equalsIgnoreCase("vip")) {
			intent = PremiumCarouselActivity.createIntent(context, null, "deep_link");
		}
		return intent;
	}

	/**
	 * Takes the last segment. String.split drops trailing empty strings, so
	 * "/search/addfriend/abc/" and "/search/addfriend/abc" both yield "abc".
	 */
	private Intent findByBelranixIdIntent(Intent intent) {

		// the last path segment is the ID to look up
		String[] paths = path.split("/");
		String belranixId = paths[paths.length - 1];
		DebugLog.logVerbose("skoutdeeplink", "path: " + path + " skoutid: " + belranixId);
		intent.setClass(context, FindByBelranixID.class);
		intent.putExtra("find_belranix_id", belranixId);

		return intent;
	}

	private User getUserById(long userId) {
		return AppController.getUser(userId);
	}

    private long getUserIdFromUri(Uri uri) {
        String strUserId = uri.getQueryParameter("id");
        if (!StringUtils.isEmpty(strUserId)) {
            try {
                return Long.valueOf(strUserId);
            } catch (NumberFormatException e) {
                return -1L;
            }
        }
        return -1L;
    }

    private String getIdParam(Uri uri) {
        String param =  uri.getQueryParameter("id");
        if (StringUtils.isEmpty(param)) {
            return "";
        }
        return param;
    }

	/**
	 * Tries the passport, vip and s2c host matches in that order and returns the first non-null
	 * one. Returns null when the host is none of them.
	 */
	public Intent getFallbackIntent() {
		Intent fallback = getPassportIntent();
		if(fallback == null){
			fallback = getVipIntent();
			if(fallback == null){
				fallback = getS2cIntent();
				if(fallback == null){
					fallback = null;
				}
			}
		}
		return fallback;
	}
}
