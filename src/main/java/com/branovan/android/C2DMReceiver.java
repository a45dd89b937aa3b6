package com.branovan.android;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belranix.android.activities.DynamicPromoPopup;
import com.belranix.android.activities.passport.PassportPopup;
import com.belranix.android.services.ChatNotificationsService;
import com.belranix.android.services.UserService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ae;
import unnamed.fn;
import unnamed.fx;
import unnamed.ha;
import unnamed.hl;
import unnamed.jr;
import unnamed.la;
import unnamed.ld;
import unnamed.li;
import unnamed.lu;
import unnamed.lw;
import unnamed.ly;
import unnamed.mb;
import unnamed.nw;
import unnamed.t;
import unnamed.u;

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
		la.a("skoutpush", "on register: " + savedID);
		// The registration id is passed to both lw and lu.
		lw.a(c, savedID);
		lu.a(c, savedID);
	}

	@Override
	public void onUnregistered(Context context) {
		la.d("skoutpush", "on unregister...");
	}

	@Override
	public void onError(Context context, String errorMessage) {
		la.d("skoutpush", "C2DM error: " + errorMessage);
		context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI"));
	}

	@Override
	public void onMessage(Context context, Intent intent) {

		if (intent.getExtras() != null) {
		}

		Bundle extras = intent.getExtras();
		if (extras != null) {
			String payload = (String) extras.get("payload");

			fn message = null;
			// When parsing fails, message stays null. Nothing is shown, and the received flag is
			// not set.
			try {
				message = parseC2DMMessage(payload);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (message != null) {
				// A chat push that fails the chat condition but has h() set falls through to the
				// normal notification.
				if (message.g()) {
					handleHandshake(context, message);
				} else if (message.f() && message.h() && ld.d().aP()) {
					la.a("skoutpush", "showing chat message");
					// The message is stored before the service starts, because
					// ChatNotificationsService looks it up again by id.
					ly.a().a(message.e(), true, fx.g);
					showChatNotification(context, message);
				} else if (message.h()) {
					showNormalNotification(context, message);
				}
				// Store the fact that at least one push notification has
				// been received
				BelranixApp.setC2DMNotificationReceived(true);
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
	private fn parseC2DMMessage(String jsonMsg) throws JSONException {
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

		fn belranixPushMsg = new fn(alert, badge, sound, view,
				viewId, typeId_long);
		if (view != null && view.equalsIgnoreCase("SESSION"))
			belranixPushMsg.a(true);

		if (jObj != null
				&& belranixPushMsg.b().equalsIgnoreCase("USERCHAT")) {

			// For USERCHAT, toId and messageId are required. Without them the whole parse fails.
			long toId = jObj.getLong("toId");
			long messageId = jObj.getLong("messageId");
			// A push addressed to a different account than UserService.a() gets b(false) and no
			// chat object. A messageId of -1 also gets no chat object.
			if (toId != UserService.a())
				belranixPushMsg.b(false);
			else if (toId == UserService.a() && messageId != -1) {

				String type = belranixPushMsg.b();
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

				fx chatMessageObj = new fx(msg, timeStamp, fromId, toId,
						messageId, type, true);

				belranixPushMsg.a(chatMessageObj);
				belranixPushMsg.d(isFavorite);
				belranixPushMsg.c(isFriend);
				belranixPushMsg.a(imageUrl);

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
	private boolean showNormalNotification(Context context, fn message) {

		boolean notificationNotOpenedBecauseAppAlreadyOpen = true;

		if (message != null && message.b() != null
				&& message.b().equals("DYNAMICPROMO")) {
			nw promoPopup = ha.b();

			// size stays -1 when viewId is missing or not numeric. The promo is then not saved,
			// but the event below is still tracked.
			long size = -1;
			String c = message.c();
			try {
				size = Long.parseLong(c);
			} catch (NumberFormatException exc) {
				la.d("skoutpush", "numberformatexception: " + exc.getMessage());
			} catch (NullPointerException exc) {
				la.d("skoutpush", "NPE: " + exc.getMessage());
			}
			if (promoPopup != null && size > 0) {
				la.a("skoutpush", "saving promo in manager, length: " + size);
				ae.a().a(context,
						promoPopup, size);
			}

			mb.a("promo.push.received",
					promoPopup, ae.a().d(context));
		}

		if (message != null && message.b() != null
				&& message.b().equals("PASSPORTEXPIRING")) {
			// viewId is expected as "id;name;price". For example, "12;Gold;299" gives id 12, name
			// Gold and price 299. With fewer than three parts nothing is saved. A null viewId, or
			// a non-numeric id or price, throws.
			String[] viewIds = message.c().split(";");
			t passport = new t();
			String packageIdString = null;
			String passportNameString = null;
			String passportPriceString = null;
			if (viewIds.length >= 3) {
				packageIdString = viewIds[0];
				passportNameString = viewIds[1];
				passportPriceString = viewIds[2];
			}

			if (packageIdString != null)
				passport.setId(Long.parseLong(packageIdString));
			if (passportNameString != null)
				passport.setName(passportNameString);
			if (passportPriceString != null)
				passport.setPrice(Integer.parseInt(passportPriceString));
			if (passport.getId() > 0 && !li.b(passport.getName()))
				u.a().a(context,
						passport);
		}

		// When jr.b(context) is false, promo and passport pushes open their popups directly and
		// other pushes are only logged. Otherwise a system notification is posted.
		if (!jr.b(context)) {

			if (message != null && message.b() != null
					&& message.b().equals("DYNAMICPROMO")) {
				la.d("skoutpush", "opening directly the DynamicPromoPopup ...");
				context.startActivity(new Intent(context,
						DynamicPromoPopup.class).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (message != null && message.b() != null
					&& message.b().equals("PASSPORTEXPIRING")
					&& BelranixApp.isLoggedIn()) {
				context.startActivity(new Intent(context, PassportPopup.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
								"is_travel_now_popup", false));
			} else
				la.a("skoutpush",
						"message received, but should not show it as push (app opened)");

		} else {
			// this is to "notify" that it was not notified because the app is already opened
			notificationNotOpenedBecauseAppAlreadyOpen = false;
		    Notification notification = hl.a(context, message);
		    // The fixed id means each normal push replaces the previous one.
		    NotificationManagerCompat.from(this).notify(PUSH_NOTIFICATION_ID, notification);
		}
		
		return notificationNotOpenedBecauseAppAlreadyOpen;
	}

	private void handleHandshake(Context context, fn message) {

		if (message != null) {
			String handshakeMsg = null;
			if (message != null) {
				handshakeMsg = message.c();
			} else {
				la.a("skoutpush",
						"notification trapped, but message is NULL");
			}

			if (handshakeMsg != null) {
				// ok, now, let's see what this says...
				lu.b(context, handshakeMsg);
			}
		}
	}

	private void showChatNotification(Context context, fn message) {
		// The chat service is started only when jr.b(context) holds and the sender id is not -1.
		// Otherwise no notification is shown.
		if (jr.b(context)
				&& message.e().c() != -1) {				
		    context.startService(new Intent(context, ChatNotificationsService.class)
														.putExtra(ChatNotificationsService.actionKey, 
																ChatNotificationsService.defaultAction)
	                                                    .putExtra("userId", message.e().c())
	                                                    .putExtra("name", message.a())
	                                                    .putExtra("messageId", message.e().a()) 
	                                                    .putExtra("isFavorite", message.k())
	                                                    .putExtra("isFriend", message.j())
	                                                    .putExtra("picUrl", message.i())
	                                                    .putExtra("view", message.b())
	                                                    .putExtra("viewId", message.c())
	                                                    .putExtra("typeId", message.d())
	                                                    .putExtra("alert", message.a()));
		}
	}
}
