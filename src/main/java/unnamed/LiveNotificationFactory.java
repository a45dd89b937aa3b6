/*
 * Maps an incoming live-notification payload to a concrete notification class by its numeric type.
 * Both overloads run the same chain of comparisons against NotificationType ids. They differ only
 * in where the type comes from: the SOAP property messageType or the JSON key type. A null source
 * or an unreadable type leaves the type at -1, and a type that matches no branch yields null, so
 * callers must handle a null result.
 */
package unnamed;

import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

// Factory for notifications identified by a message type field
public class LiveNotificationFactory {

	public static ActionableNotification create(SoapObject source)
	{
		
		ActionableNotification ret = null;
		// Starts at -1, so a null source skips reading and runs through the comparisons with this
		// value.
		int type = -1;
		
		if(source != null){
			type = NetworkHelper.getSoapIntProperty(source, "messageType", -1);
			DebugLog.logDebug("skoutlive", "LNF: Received LN " + type);
		}
		
		DebugLog.logVerbose("belranix", "there is live notifications, checking: " + type);
		if (type == NotificationType.Live.getId()) 
		{
			ret = new LiveNotification(source);
		} 
		else if (type == NotificationType.LookAtMeLiveCity.getId() || type == NotificationType.LookAtMeLiveState.getId() || type == NotificationType.LookAtMeLiveCountry.getId() || type == NotificationType.LookAtMeLiveWorld.getId())
		{
			// All four scopes (city, state, country and world) build the same class, and its
			// getType reports LookAtMeLiveCity whichever scope arrived.
			ret = new LookAtMeLiveCityNotification(source);
		} 
		else if (type == NotificationType.NewGiftLive.getId()) 
		{
			ret = new NewGiftLiveNotification(source);
					
			
		} 
		else if (type == NotificationType.NewUserLive.getId()) 
		{
			ret = new NewUserLiveNotification(source);
		} 
		else if(type == NotificationType.WeblinkFullLiteLive.getId())
		{ 
			// Each of the four weblink ids maps to its own subclass of WebLinkNotificationBase;
			// the subclasses differ only in the type they report.
			ret = new WeblinkFullLiteLiveNotification(source);
		} 
		else if(type == NotificationType.WeblinkFullLive.getId())
		{
			ret = new WeblinkFullLiveNotification(source);
		} 
		else if(type == NotificationType.WeblinkLiteLive.getId()) 
		{
			ret = new WeblinkLiteLiveNotification(source);
		} 
		else if(type == NotificationType.WeblinkLive.getId())
		{
			ret = new WeblinkLiveNotification(source);
		}
		else if(type == NotificationType.BuzzNotificationLike.getId() )
		{
			DebugLog.logDebug("skoutlive", "LNF: BuzzNotificationLike " + type);

			// All four buzz ids build BuzzNotification; only the log line tells them apart here.
			ret = new BuzzNotification(source);
		}
		else if(type == NotificationType.BuzzNotificationComment.getId())
		{
			DebugLog.logDebug("skoutlive", "LNF: BuzzNotificationComment " + type);
			ret = new BuzzNotification(source);
		}
		else if(type == NotificationType.FriendOrFavCommentedOnBuzz.getId())
		{
			DebugLog.logDebug("skoutlive", "LNF: FriendOrFavCommentedOnBuzz " + type);
			ret = new BuzzNotification(source);
		}
		else if(type == NotificationType.FriendOrFavCreatedBuzz.getId())
		{
			DebugLog.logDebug("skoutlive", "LNF: FriendOrFavCreatedBuzz " + type);
			ret = new BuzzNotification(source);
		}	
		else if(type == NotificationType.FriendOrFavUploadedPic.getId()){
			DebugLog.logDebug("skoutlive", "LNF: FriendOrFavUploadedPic " + type);
			// Logs the whole SOAP object, so its contents go to the debug log.
			DebugLog.logDebug("skoutlive", "LNF: FriendOrFavUploadedPic " + source);
			// Returns at once; the effect is the same as assigning ret, since nothing runs after
			// the chain.
			return new FriendPicUploadNotification(source);
		}	
		else if (type == NotificationType.DailyRewardLive.getId()) 
		{
			// When AppConfig.isBoyahoyPlus is true, this branch builds nothing and control reaches
			// the final return with ret still null, so the daily reward notification is dropped.
			if(!AppConfig.isBoyahoyPlus){
				DebugLog.logVerbose("belranix", "daily reward notif!!");
				return new DailyRewardNotification(source);
			}
		}
		else if (type ==  NotificationType.InterestedMatch.getId())
		{
			return new InterestedMatchNotification(source);
		}
		
		else if (type ==  NotificationType.Interested.getId())
		{
			return new InterestedNotification(source);
		}
		else {
			// Types that match no id end here with null.
			ret = null;
		}
		
		return ret;
	}

	// Same as above, for JSON payloads
	public static ActionableNotification create(JSONObject source) {
		
		// ret stays null unless a branch assigns it; several branches return directly instead.
		ActionableNotification ret = null;
		int type = -1;
		
		if(source != null){			
			try {
				// getInt throws JSONException when the key is missing or its value cannot be read
				// as an int; the trace is printed, type stays -1, and the chain still runs with
				// that value.
				type = source.getInt("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DebugLog.logDebug("skoutlive", "LNF: Received LN " + type);
		}
		
		DebugLog.logVerbose("belranix", "there is live notifications, checking: " + type);
		if (type == NotificationType.Live.getId()) 
		{
			ret = new LiveNotification(source);
		} 
		else if (type == NotificationType.LookAtMeLiveCity.getId() || type == NotificationType.LookAtMeLiveState.getId() || type == NotificationType.LookAtMeLiveCountry.getId() || type == NotificationType.LookAtMeLiveWorld.getId())
		{
			ret = new LookAtMeLiveCityNotification(source);
		} 
		else if (type == NotificationType.NewGiftLive.getId()) 
		{
			ret = new NewGiftLiveNotification(source);
					
			
		} 
		else if (type == NotificationType.NewUserLive.getId()) 
		{
			ret = new NewUserLiveNotification(source);
		} 
		else if(type == NotificationType.WeblinkFullLiteLive.getId())
		{ 
			ret = new WeblinkFullLiteLiveNotification(source);
		} 
		else if(type == NotificationType.WeblinkFullLive.getId())
		{
			ret = new WeblinkFullLiveNotification(source);
		} 
		else if(type == NotificationType.WeblinkLiteLive.getId()) 
		{
			ret = new WeblinkLiteLiveNotification(source);
		} 
		else if(type == NotificationType.WeblinkLive.getId())
		{
			ret = new WeblinkLiveNotification(source);
		}
		else if(type == NotificationType.BuzzNotificationLike.getId() )
		{
			DebugLog.logDebug("skoutlive", "LNF: BuzzNotificationLike " + type);

			ret = new BuzzNotification(source);
		}
		else if(type == NotificationType.BuzzNotificationComment.getId())
		{
			DebugLog.logDebug("skoutlive", "LNF: BuzzNotificationComment " + type);
			ret = new BuzzNotification(source);
		}
		else if(type == NotificationType.FriendOrFavCommentedOnBuzz.getId())
		{
			DebugLog.logDebug("skoutlive", "LNF: FriendOrFavCommentedOnBuzz " + type);
			ret = new BuzzNotification(source);
		}
		else if(type == NotificationType.FriendOrFavCreatedBuzz.getId())
		{
			DebugLog.logDebug("skoutlive", "LNF: FriendOrFavCreatedBuzz " + type);
			ret = new BuzzNotification(source);
		}	
		else if(type == NotificationType.FriendOrFavUploadedPic.getId()){
			DebugLog.logDebug("skoutlive", "LNF: FriendOrFavUploadedPic " + type);
			DebugLog.logDebug("skoutlive", "LNF: FriendOrFavUploadedPic " + source);
			return new FriendPicUploadNotification(source);
		}	
		else if (type == NotificationType.DailyRewardLive.getId()) 
		{
			// Same gating as the SOAP overload: with isBoyahoyPlus set, null is returned.
			if(!AppConfig.isBoyahoyPlus){
				DebugLog.logVerbose("belranix", "daily reward notif!!");
				return new DailyRewardNotification(source);
			}
		}
		else if (type ==  NotificationType.InterestedMatch.getId())
		{
			return new InterestedMatchNotification(source);
		}
		
		else if (type ==  NotificationType.Interested.getId())
		{
			return new InterestedNotification(source);
		}
		else {
			ret = null;
		}
		
		return ret;
	}
}
