/*
 * Turns a push notification's view name and custom id into the Intent to launch, or into null.
 * Each recognized view starts from the meet-people intent. It then adds extras, switches the
 * target class, or hands the intent to an AppUtils routing helper. An invalid session overrides
 * the view and sends the user to Login.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.activities.Chat;
import com.belranix.android.activities.ChatRequests;
import com.belranix.android.activities.DynamicPromoPopup;
import com.belranix.android.activities.Login;
import com.belranix.android.activities.MyProfile;
import com.belranix.android.activities.offerwalls.OfferWallS2S;
import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.activities.passport.PassportPopup;
import com.belranix.android.activities.points.EarnFreePointsActivity;
import com.belranix.android.activities.swipepagers.InterestedMatch;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.login.LoginManager;

public class PushIntentFactory {

	public static Intent buildPushIntent(Context ctx, String view, String customId) {
	    // A null or non-numeric customId leaves -1, which the USERCHAT and INTERESTED_MATCH
	    // branches treat as no id.
	    long customIdLong = -1;
	    try {
	        customIdLong = Long.parseLong(customId);
	    } catch (NumberFormatException nfe) { }
		
		DebugLog.logVerbose("skoutpush", "redirecting: view is " + view + " and custom id is: " + customIdLong);
		
        Intent intent = null;
        
        // An empty view skips all routing and null is returned.
        if (!StringUtils.isEmpty(view)) {
            intent = AppUtils.createMeetPeopleIntent(ctx);
            // This check comes first, so even an unknown view returns the Login intent when the
            // session is invalid; only a valid session can reach the final else and return null.
            if (!LoginManager.isSessionValid()) {
                intent.setClass(ctx, Login.class);
            }
            
            else if ("WHOCHECKEDYOUOUT".equals(view)) {
                intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 9);
            }
            else if ("HOTLIST".equals(view)) {
                intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 17);
            }
            else if ("HOTLISTBUZZ".equals(view)) {
                intent.putExtra("clear", false);
                intent.setAction("action_favorites");
                AppUtils.routeToBuzz(ctx, intent);
            }

            else if ("CHAT".equals(view)) {
                AppUtils.routeToChats(ctx, intent);
            }
            else if ("USERCHAT".equals(view) && customIdLong != -1) {
                intent.setClass(ctx, Chat.class);
                intent.putExtra("userID", customIdLong);
                intent.putExtra("reloadChatEvenIfOldUser", true);
                intent.putExtra("fromChatsMenu", false);
            }

            else if ("LOOKATME".equals(view)) {
                AppUtils.routeToMeetPeople(ctx, intent);
                intent.putExtra("clear", false).putExtra("should_refresh_lam", true).putExtra("FIND_FLIRTS_SHOW_VIEW", 1);
            }
            else if ("LOCALBUZZ".equals(view)) {
                AppUtils.routeToBuzz(ctx, intent);
                intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 13);
            }

            else if ("DETAILSBUZZ".equals(view)) {
                AppUtils.routeToMeetPeople(ctx, intent);
                intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 15);
            }

            else if ("PROFILE".equals(view)) {
                // && binds tighter than ||. Another user's profile (view 3) opens when no current
                // user is cached, or when a positive id differs from the own id. Ids 0 or -1, or
                // the own id, open MyProfile (view 4). Example: own id 42 and customId "7" give
                // view 3 with userId 7.
                if (UserService.getCurrentUser() == null || customIdLong > 0 && UserService.getCurrentUser().getId() != customIdLong) {
                    intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 3);
                    intent.putExtra("userId", customIdLong);
                } else {
                    intent.setClass(ctx, MyProfile.class);
                    intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 4);
                }
            }

            else if ("BUZZ".equals(view)) {
                // BUZZ passes the raw customId string, not the parsed number.
                AppUtils.setBuzzDetailExtras(ctx, intent, customId, false);
                intent.putExtra("openKeyboard", false);
                intent.putExtra("from_push", true);
            }

            else if ("DYNAMICPROMO".equals(view)) {
            	DebugLog.logDebug("skoutpush", "C2DMRedirectManager, building dynamic_promo intent");
                intent.setClass(ctx, DynamicPromoPopup.class);
                intent.putExtra("FIND_FLIRTS_SHOW_VIEW", 22);
            }

            else if ("PASSPORTEXPIRING".equals(view)) {
            	DebugLog.logDebug("skoutpush", "C2DMRedirectManager, building PassportPopup intent");
                intent.setClass(ctx, PassportPopup.class);
                intent.putExtra("is_travel_now_popup", false);
            }

            else if ("PASSPORT".equals(view)) {
            	DebugLog.logDebug("skoutpush", "C2DMRedirectManager, building Passport intent");
                intent.setClass(ctx, PassportActivity.class);
            }

            else if ("REQUEST_MESSAGE".equals(view)) {
            	DebugLog.logDebug("skoutpush", "C2DMRedirectManager, building chat request intent");
                intent.setClass(ctx, ChatRequests.class);
                intent.putExtra("fromPush", true);
            }

            else if ("OFFER_WALL".equals(view)) {
            	DebugLog.logDebug("skoutpush", "C2DMRedirectManager, building offerwall request intent");
                // The target class is chosen from the current server config at the time the intent
                // is built.
                intent.setClass(ctx, ServerConfigManager.getCurrentConfig().isS2SOfferWall() ? OfferWallS2S.class : EarnFreePointsActivity.class);
            }
            
            else if ("INTERESTED_MATCH".equals(view)) {
            	DebugLog.logDebug("skoutpush", "C2DMRedirectManager, building interested match intent");
                // Without a numeric id this view falls back to chats.
                if (customIdLong != -1) {
                    intent.setClass(ctx, InterestedMatch.class);
                    intent.putExtra("userId", customIdLong);
                    intent.putExtra("force_refresh_user", true);
                } else {
                    AppUtils.routeToChats(ctx, intent);
                }
            }
            
            else if ("INTERESTED".equals(view)) {
            	DebugLog.logDebug("skoutpush", "C2DMRedirectManager, building interested match intent");
            	AppUtils.routeToInterested(ctx, intent);
            }
            
            else {
                // Unrecognized view: the prepared intent is discarded.
                intent = null;
            }
        }
        
        return intent;
	}
	
}
