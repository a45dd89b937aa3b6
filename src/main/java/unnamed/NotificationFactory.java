/*
 * Turns a raw server notification, in SOAP or JSON form, into the matching AppNotification
 * subclass. Both methods read the numeric type, drop earned-points and daily-reward types while
 * NagTimer reports the trial, then walk a fixed chain of type ids; any other id goes to
 * LiveNotificationFactory. Both can return null, for a dropped type or when
 * LiveNotificationFactory yields nothing, so callers must check the result.
 */
package unnamed;

import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class NotificationFactory {

	public static AppNotification fromSoap(SoapObject soapObject) {
		AppNotification notificationBarMessage = null;
		// Stays -1 when soapObject is null or lacks messageType; the chain then reaches
		// LiveNotificationFactory unless a listed type has id -1.
		int messageType = -1;
		if (soapObject != null) {
			messageType = NetworkHelper.getSoapIntProperty(soapObject, "messageType", -1);
		}
		
		// Must run before the chain: DailyRewardLive has no branch here and would reach
		// LiveNotificationFactory, and EarnedPoints would be built.
		if (NagTimer.isWithinTrial() && (messageType == NotificationType.EarnedPoints.getId() || messageType == NotificationType.DailyRewardLive.getId())) {
			return null;
		}

		// Each branch hands the same soapObject on; the subclass constructors parse it fully,
		// reading the type again as messageType.
		if (messageType == NotificationType.CheckedYouOut.getId()) {
			notificationBarMessage = new CheckedYouOutNotification(soapObject);
		} else if (messageType == NotificationType.Favorited.getId()) {
			notificationBarMessage = new FavoritedNotification(soapObject);
		} else if (messageType == NotificationType.CommentOnPicture.getId()) {
			notificationBarMessage = new CommentOnPictureNotification(soapObject);
		} else if (messageType == NotificationType.FallingInRankingLAM.getId()) {
			notificationBarMessage = new FallingInRankingNotification(soapObject);
		} else if (messageType == NotificationType.LookAtMeExpired.getId()) {
			notificationBarMessage = new LookAtMeExpiredNotification(soapObject);
		} else if (messageType == NotificationType.EarnedPoints.getId()) {
			notificationBarMessage = new EarnedPointsNotification(soapObject);
		} else if (messageType == NotificationType.LowPoints.getId()) {
			notificationBarMessage = new LowPointsNotification(soapObject);
		} else if (messageType == NotificationType.OnlineAlerts.getId()) {
			notificationBarMessage = new OnlineAlertsNotification(soapObject);
		} else if (messageType == NotificationType.PictureApproved.getId()) {
			notificationBarMessage = new PictureApprovedNotification(soapObject);
		} else if (messageType == NotificationType.Weblink.getId()) {
			notificationBarMessage = new WeblinkNotification(soapObject);
		} else if (messageType == NotificationType.BackstageUnlocked.getId()) {
			notificationBarMessage = new BackstageUnlockedNotification(soapObject);
		} else if (messageType == NotificationType.FriendConfirmed.getId()) {
			notificationBarMessage = new FriendConfirmedNotification(soapObject);
		} else {
			// Covers every type not listed above; a null from LiveNotificationFactory is returned
			// as null.
			notificationBarMessage = LiveNotificationFactory.create(soapObject);
			
			if (notificationBarMessage == null) {
				return null;
			}
		}

		return notificationBarMessage;
	}
	
	/**
	 * Mirrors fromSoap for JSON, where the type sits under the type key, the same key
	 * BaseNotification reads into messageType.
	 */
	public static AppNotification fromJson(JSONObject obj) {
		AppNotification notificationBarMessage = null;
		int messageType = -1;
		if (obj != null) {
			try {
				// A missing or non-integer type is printed and leaves -1, as does a null obj.
				messageType = obj.getInt("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Same trial rule as fromSoap; the two chains need to stay in step when types are added.
		if (NagTimer.isWithinTrial() && (messageType == NotificationType.EarnedPoints.getId() || messageType == NotificationType.DailyRewardLive.getId())) {
			return null;
		}

		if (messageType == NotificationType.CheckedYouOut.getId()) {
			notificationBarMessage = new CheckedYouOutNotification(obj);
		} else if (messageType == NotificationType.Favorited.getId()) {
			notificationBarMessage = new FavoritedNotification(obj);
		} else if (messageType == NotificationType.CommentOnPicture.getId()) {
			notificationBarMessage = new CommentOnPictureNotification(obj);
		} else if (messageType == NotificationType.FallingInRankingLAM.getId()) {
			notificationBarMessage = new FallingInRankingNotification(obj);
		} else if (messageType == NotificationType.LookAtMeExpired.getId()) {
			notificationBarMessage = new LookAtMeExpiredNotification(obj);
		} else if (messageType == NotificationType.EarnedPoints.getId()) {
			notificationBarMessage = new EarnedPointsNotification(obj);
		} else if (messageType == NotificationType.LowPoints.getId()) {
			notificationBarMessage = new LowPointsNotification(obj);
		} else if (messageType == NotificationType.OnlineAlerts.getId()) {
			notificationBarMessage = new OnlineAlertsNotification(obj);
		} else if (messageType == NotificationType.PictureApproved.getId()) {
			notificationBarMessage = new PictureApprovedNotification(obj);
		} else if (messageType == NotificationType.Weblink.getId()) {
			notificationBarMessage = new WeblinkNotification(obj);
		} else if (messageType == NotificationType.BackstageUnlocked.getId()) {
			notificationBarMessage = new BackstageUnlockedNotification(obj);
		} else if (messageType == NotificationType.FriendConfirmed.getId()) {
			notificationBarMessage = new FriendConfirmedNotification(obj);
		} else {
			// Receives obj unchanged, including null when the input was null.
			notificationBarMessage = LiveNotificationFactory.create(obj);
			
			if (notificationBarMessage == null) {
				return null;
			}
		}

		return notificationBarMessage;
	}

}
