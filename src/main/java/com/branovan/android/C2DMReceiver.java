package com.branovan.android;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belranix.android.activities.DynamicPromoPopup;
import com.belranix.android.activities.passport.PassportDestination;
import com.belranix.android.activities.passport.PassportPopup;
import com.belranix.android.connector.C2DMMessage;
import com.belranix.android.connector.Message;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.belranix.android.utils.pushnotifications.ChatNotificationsService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.DebugLog;
import unnamed.GeneralRestCalls;
import unnamed.MessagesCache;
import unnamed.NotificationHelper;
import unnamed.PassportPrefs;
import unnamed.PromoPointsManager;
import unnamed.PushRegistrar;
import unnamed.PushTasks;
import unnamed.ServerConfigManager;
import unnamed.StringUtils;

/**
 * Push receiver. A parsed payload is handled as a handshake, a chat message or a normal
 * notification, checked in that order.
 */
public class C2DMReceiver extends C2DMBaseReceiver {

	public static final int PUSH_NOTIFICATION_ID = 1;
	private static final String PIC_URL = "fromPictureUrl";
	private static final String IS_FAVORITE = "favorite";
	private static final String IS_FRIEND = "friend";

	@Override
	public void onRegistered(Context c, String savedID) {
		DebugLog.logVerbose("skoutpush", "on register: " + savedID);
		// The registration id is stored and sent to the server.
		PushRegistrar.saveRegistrationId(savedID);
		PushTasks.sendRegistrationToServer(c, savedID);
	}

	@Override
	public void onUnregistered(Context context) {
		DebugLog.logDebug("skoutpush", "on unregister...");
	}

	@Override
	public void onError(Context context, String errorMessage) {
		DebugLog.logDebug("skoutpush", "C2DM error: " + errorMessage);
		context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI"));
	}

	@Override
	public void onMessage(Context context, Intent intent) {

		if (intent.getExtras() != null) {
		}

		Bundle extras = intent.getExtras();
		if (extras != null) {
			String payload = (String) extras.get("payload");

			C2DMMessage message = null;
			// When parsing fails, message stays null. Nothing is shown, and the received flag is
			// not set.
			try {
				message = parseC2DMMessage(payload);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (message != null) {
				// A chat push that fails the chat condition but should be shown falls through to the
				// normal notification.
				if (message.isHandshake()) {
					handleHandshake(context, message);
				} else if (message.isChatMessage() && message.isShouldShow() && ServerConfigManager.getCurrentConfig().isRichChatNotificationsEnabled()) {
					DebugLog.logVerbose("skoutpush", "showing chat message");
					// The message is stored before the service starts, because
					// ChatNotificationsService looks it up again by id.
					MessagesCache.getInstance().addMessage(message.getChatMessage(), true, Message.ADDED_FROM_PUSH);
					showChatNotification(context, message);
				} else if (message.isShouldShow()) {
					showNormalNotification(context, message);
				}
				// Store the fact that at least one push notification has
				// been received
				AppController.setC2DMNotificationReceived(true);
			}
		}

	}

	/**
	 * Parses the push notification payload.
	 * 
	 * @param jsonMsg
	 *            - The push notification message in JSON format
	 * @return the parsed message
	 * @throws JSONException
	 */
	private C2DMMessage parseC2DMMessage(String jsonMsg) throws JSONException {
		JSONObject jObj = new JSONObject(jsonMsg);

		// "view" is required. If it is absent, getString throws and the whole payload is rejected.
		String view = jObj.getString("view");
		String viewId = null;
		try {
			// Optional fields: a missing key throws, which is swallowed, so the field stays null.
			viewId = jObj.getString("customId");
		} catch (Exception e) {
		}

		String typeId = null;
		try {
			typeId = jObj.getString("typeId");
		} catch (Exception e) {
		}

		JSONObject jsonApsObj;
		// USERCHAT reads alert, badge and sound from the top level unless an "aps" object exists.
		// Every other view requires "aps".
		if (view != null && view.equalsIgnoreCase("USERCHAT"))
			jsonApsObj = jObj;
		else
			jsonApsObj = jObj.getJSONObject("aps");
		if (view != null && view.equalsIgnoreCase("USERCHAT")
				&& jObj.has("aps"))
			jsonApsObj = jObj.getJSONObject("aps");

		String alert = null;
		try {
			alert = jsonApsObj.getString("alert");
		} catch (Exception e) {
		}

		// badge stays -1 when absent or not an int.
		int badge = -1;
		try {
			badge = jsonApsObj.getInt("badge");
		} catch (Exception e) {
		}

		String sound = null;
		try {
			sound = jsonApsObj.getString("sound");
		} catch (Exception e) {
		}

		long typeId_long = -1;
		try {
			// A null or non-numeric typeId throws here and leaves -1.
			typeId_long = Long.valueOf(typeId);
		} catch (Exception e) {
		}

		C2DMMessage belranixPushMsg = new C2DMMessage(alert, badge, view,
				viewId, typeId_long);
		belranixPushMsg.setSound(sound);
		if (view != null && view.equalsIgnoreCase("SESSION"))
			belranixPushMsg.setHandshake(true);

		if (jObj != null
				&& belranixPushMsg.getView().equalsIgnoreCase("USERCHAT")) {

			// For USERCHAT, toId and messageId are required. Without them the whole parse fails.
			long toId = jObj.getLong("toId");
			long messageId = jObj.getLong("messageId");
			// A push addressed to a different account than the current user is not shown and gets
			// no chat object. A messageId of -1 also gets no chat object.
			if (toId != UserService.getCurrentUserId())
				belranixPushMsg.setShouldShow(false);
			else if (toId == UserService.getCurrentUserId() && messageId != -1) {

				String type = belranixPushMsg.getView();
				// message, timestamp and fromId are required; friend, favorite and picture URL are
				// optional.
				String msg = jObj.getString("message");
				long timeStamp = jObj.getLong("timestamp");
				long fromId = jObj.getLong("fromId");

				boolean isFriend = false;
				if (jObj.has(IS_FRIEND))
					isFriend = jObj.getBoolean(IS_FRIEND);

				boolean isFavorite = false;
				if (jObj.has(IS_FAVORITE))
					isFavorite = jObj.getBoolean(IS_FAVORITE);

				String imageUrl = null;
				if (jObj.has(PIC_URL))
					imageUrl = jObj.getString(PIC_URL);

				Message chatMessageObj = new Message(msg, timeStamp, fromId, toId,
						messageId, type, true);

				belranixPushMsg.setChatMessage(chatMessageObj);
				belranixPushMsg.setUserIsFavorite(isFavorite);
				belranixPushMsg.setUserIsFriend(isFriend);
				belranixPushMsg.setUserPictureUrl(imageUrl);

			}
		}
		return belranixPushMsg;
	}

	/**
	 * Displays a notification containing the message received.
	 * 
	 * @param context
	 *            The application's context.
	 * @param message
	 *            The message received.
	 * @return true if notification was not shown because the app was already opened
	 * */
	private boolean showNormalNotification(Context context, C2DMMessage message) {

		boolean notificationNotOpenedBecauseAppAlreadyOpen = true;

		if (message != null && message.getView() != null
				&& message.getView().equals("DYNAMICPROMO")) {
			PointsPlan promoPopup = GeneralRestCalls.getDynamicPromoPlan();

			// size stays -1 when viewId is missing or not numeric. The promo is then not saved,
			// but the event below is still tracked.
			long size = -1;
			String c = message.getCustomId();
			try {
				size = Long.parseLong(c);
			} catch (NumberFormatException exc) {
				DebugLog.logDebug("skoutpush", "numberformatexception: " + exc.getMessage());
			} catch (NullPointerException exc) {
				DebugLog.logDebug("skoutpush", "NPE: " + exc.getMessage());
			}
			if (promoPopup != null && size > 0) {
				DebugLog.logVerbose("skoutpush", "saving promo in manager, length: " + size);
				PromoPointsManager.getInstance().savePromo(context,
						promoPopup, size);
			}

			AnalyticsJsonBuilder.sendPointsPurchase("promo.push.received",
					promoPopup, PromoPointsManager.getInstance().getPromoLengthHours(context));
		}

		if (message != null && message.getView() != null
				&& message.getView().equals("PASSPORTEXPIRING")) {
			// viewId is expected as "id;name;price". For example, "12;Gold;299" gives id 12, name
			// Gold and price 299. With fewer than three parts nothing is saved. A null viewId, or
			// a non-numeric id or price, also saves nothing.
			String[] viewIds = message.getCustomId() != null
					? message.getCustomId().split(";") : new String[0];
			PassportDestination passport = new PassportDestination();
			String packageIdString = null;
			String passportNameString = null;
			String passportPriceString = null;
			if (viewIds.length >= 3) {
				packageIdString = viewIds[0];
				passportNameString = viewIds[1];
				passportPriceString = viewIds[2];
			}

			try {
				if (packageIdString != null)
					passport.setId(Long.parseLong(packageIdString));
				if (passportNameString != null)
					passport.setName(passportNameString);
				if (passportPriceString != null)
					passport.setPrice(Integer.parseInt(passportPriceString));
				if (passport.getId() > 0 && !StringUtils.isEmpty(passport.getName()))
					PassportPrefs.getInstance().saveDestination(context,
							passport);
			} catch (NumberFormatException exc) {
				DebugLog.logDebug("skoutpush", "numberformatexception: " + exc.getMessage());
			}
		}

		// While the app is in the foreground, promo and passport pushes open their popups directly
		// and other pushes are only logged. Otherwise a system notification is posted.
		if (!AppUtils.isAppInBackground(context)) {

			if (message != null && message.getView() != null
					&& message.getView().equals("DYNAMICPROMO")) {
				DebugLog.logDebug("skoutpush", "opening directly the DynamicPromoPopup ...");
				context.startActivity(new Intent(context,
						DynamicPromoPopup.class).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (message != null && message.getView() != null
					&& message.getView().equals("PASSPORTEXPIRING")
					&& AppController.isLoggedIn()) {
				context.startActivity(new Intent(context, PassportPopup.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
								"is_travel_now_popup", false));
			} else
				DebugLog.logVerbose("skoutpush",
						"message received, but should not show it as push (app opened)");

		} else {
			// this is to "notify" that it was not notified because the app is already opened
			notificationNotOpenedBecauseAppAlreadyOpen = false;
		    Notification notification = NotificationHelper.createNotification(context, message);
		    // The fixed id means each normal push replaces the previous one.
		    NotificationManagerCompat.from(this).notify(PUSH_NOTIFICATION_ID, notification);
		}
		
		return notificationNotOpenedBecauseAppAlreadyOpen;
	}

	private void handleHandshake(Context context, C2DMMessage message) {

		if (message != null) {
			String handshakeMsg = null;
			if (message != null) {
				handshakeMsg = message.getCustomId();
			} else {
				DebugLog.logVerbose("skoutpush",
						"notification trapped, but message is NULL");
			}

			if (handshakeMsg != null) {
				// ok, now, let's see what this says...
				PushTasks.unregisterDevice(context, handshakeMsg);
			}
		}
	}

	private void showChatNotification(Context context, C2DMMessage message) {
		// The chat service is started only while the app is in the background and the sender id
		// is not -1. Otherwise no notification is shown.
		if (AppUtils.isAppInBackground(context)
				&& message.getChatMessage().getFromUserId() != -1) {				
		    context.startService(new Intent(context, ChatNotificationsService.class)
														.putExtra(ChatNotificationsService.actionExtraKey, 
																ChatNotificationsService.defaultAction)
	                                                    .putExtra("message", message));
		}
	}
}
