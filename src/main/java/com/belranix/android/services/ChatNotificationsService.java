/*
 * Turns a chat-message intent into a system notification, with a richer variant for wearables.
 * onHandleIntent reads the sender and message fields from the intent's extras. It passes them to
 * handleChatMessage only when the action extra equals defaultAction. handleChatMessage then posts
 * either a plain notification from hl.a or a rich one assembled by buildChatNotification, which
 * adds a reply action through addReplyAction and a delete intent through createDeleteIntent. Both
 * of those pending intents are broadcasts to WearableNotificationsReceiver and carry the sender's
 * userId.
 */
package com.belranix.android.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import com.belranix.android.utils.wearnotifications.WearableNotificationsReceiver;
import com.branovan.android.R;

import unnamed.fx;
import unnamed.hl;
import unnamed.kn;
import unnamed.ld;
import unnamed.li;
import unnamed.ly;
import unnamed.nm;

public class ChatNotificationsService extends IntentService {
	
	/**
	 * Extra key that onHandleIntent reads; only the value defaultAction leads to a notification.
	 */
	public static String actionKey = "action";
    public static String defaultAction = "default"; 
	
	public ChatNotificationsService() {
		// The name is given to IntentService's worker thread, which handles queued intents one at
		// a time.
		super("skoutwearservice");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.v("skoutwearservice", "receiving chat message...");
		
		String action = intent.getExtras().getString(actionKey);
		String view = intent.getStringExtra("view");
		String viewId = intent.getStringExtra("viewId");
		// Missing long extras fall back to -1, so a missing userId reaches handleChatMessage as -1
		// and still passes its non-zero check.
		long typeId = intent.getLongExtra("typeId", -1);
		String alert = intent.getStringExtra("alert");
		
		long userId = intent.getLongExtra("userId", -1);
		boolean isFriend = intent.getBooleanExtra("isFriend", false);
		boolean isFavorite = intent.getBooleanExtra("isFavorite", false);
		String picUrl = intent.getStringExtra("picUrl");
		String name = intent.getStringExtra("name");
		
		// The default PendingIntent is built before the action is checked, so it is created even
		// for intents that end up ignored.
		PendingIntent defaultPendingIntent = hl.a(this, view, viewId, typeId, userId);
		
        // Calling equals on the constant keeps a missing action extra (null) from throwing; any
        // action other than defaultAction posts nothing.
        if(defaultAction.equals(action)){
            handleChatMessage(userId, name, isFriend, isFavorite, picUrl, intent.getLongExtra("messageId", -1), defaultPendingIntent, alert);
        }
	}

	private void handleChatMessage(long userId, String name, boolean isFriend, boolean isFavorite, String picUrl, long messageId, PendingIntent defaultPendingIntent, String defaultText) {
		// Nothing is posted when userId is 0 or nm.a() returns false.
		if((userId != 0) && (nm.a())) {
			
            // The rich path is taken for friends, for favourites, or when ld.d().aQ() is true;
            // every other sender gets the plain notification with the alert text.
            if (isFriend || isFavorite || ld.d().aQ() ) {

                fx msg = ly.a().f(messageId);

                Log.v("skoutwearservice", "adding the message..");
                // When ly.a().f(messageId) finds no message, for example with messageId -1 from a
                // missing extra, the plain notification with the alert text is shown instead.
                if (msg == null){
                    showSimpleNotification(this, defaultText, defaultPendingIntent);
                }
                else {
                    postChatNotification(this, userId, name, defaultPendingIntent, msg, loadThumbnail(picUrl, false));
                }
                
            }
            else {
                showSimpleNotification(this, defaultText, defaultPendingIntent);
            }
        }
	}
	
	/**
     * Loads a user's thumbnail.
     * @param url base url of the image; "_tn.jpg" is appended to it
     * @param skipRequest false if the thumbnail should be requested when it is not already available, otherwise this method only tries to load it
     * @return the thumbnail, or null if it could not be loaded
     */
    public static Bitmap loadThumbnail(String url, boolean skipRequest)
    {
        Bitmap pic = null;
        if(!li.b(url))
        {
            // For a url of "abc" the thumbnail key becomes "abc_tn.jpg".
            String tnUrl = url+"_tn.jpg";
            pic = kn.f().a(tnUrl);
            if(pic == null && !skipRequest)
            {
                // After kn.f().e the cache is read a second time; if that read also yields null,
                // null is returned.
                kn.f().e(tnUrl);
                pic = kn.f().a(tnUrl);
            }
        }
        return pic;
    }
	
	private void postChatNotification(Context context, long userId, String name,
			PendingIntent defaultPendingIntent, fx message, Bitmap thumbnail) {
		NotificationCompat.Builder builder = buildChatNotification(context, userId, name, message, defaultPendingIntent, thumbnail);
		Log.v("skoutwearservice", "shooting the notification!!!");
		// The notification id is the sender's userId cast to int, so a later message from the same
		// sender replaces that sender's earlier notification instead of adding another.
		NotificationManagerCompat.from(this).notify((int)userId, builder.build());
		
	}

	private void showSimpleNotification(Context context, String text,
			PendingIntent defaultPendingIntent) {
	    
		Notification notification = hl.a(context, text, defaultPendingIntent);
		// Every plain notification uses id 1, so each one replaces the previous plain
		// notification.
		NotificationManagerCompat.from(this).notify(1, notification);
		
	}

	private NotificationCompat.Builder buildChatNotification(Context context, long userId, String name, fx message, PendingIntent defaultPendingIntent, Bitmap thumbnail) {

		// The notification light blinks on for 1000 ms and off for 5000 ms.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
												.setLights(0xff00B6DE, 1000, 5000)
												.setContentTitle(name)
												.setContentText(message.x())
												.setSmallIcon(R.drawable.icon)
												.setDeleteIntent(createDeleteIntent(context, R.string.notification_deleted, userId))
												.setContentIntent(defaultPendingIntent);
		
        hl.a(context, builder);
		
		// Extend the notification builder with the chat notification
		NotificationCompat.WearableExtender wearableExtender =
			    new NotificationCompat.WearableExtender();
        // Actions must be added to the extender before builder.extend copies its state into the
        // builder further down.
        addReplyAction(this, wearableExtender, userId);
		
		// Set the big view enlarged image if the picture was loaded
		if (thumbnail != null) {
			builder.setLargeIcon(thumbnail);
		}

		// Applying the extender last carries the reply action added above into the built
		// notification.
		builder.extend(wearableExtender);

		return builder;
	}
	
	/**
	 * The reply shows only on wearables because the action is attached to the WearableExtender,
	 * not to the builder itself.
	 */
	public static void addReplyAction(Context context, NotificationCompat.WearableExtender wearableExtender, long userId) {
	    // Key for the string that's delivered in the action's intent.
	    String KEY_TEXT_REPLY = "com.belranix.android.wearable.notifications.REPLY";

	    String replyLabel = context.getString(R.string.message_question_mark);
	    String[] replyChoices = {
                context.getString(R.string.common_yes),
                context.getString(R.string.common_no),
                context.getString(R.string.common_maybe)};

	    // Text that the wearable user picks or dictates comes back in the reply intent's
	    // RemoteInput results under KEY_TEXT_REPLY; the three localized strings are offered as
	    // quick choices.
	    RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
	            .setLabel(replyLabel)
	            .setChoices(replyChoices)
	            .build();

	    // Create the reply action and add the remote input.
	    NotificationCompat.Action.Builder actionBuilder =
	            new NotificationCompat.Action.Builder(R.drawable.ic_full_reply,
	                    context.getString(R.string.reply), createReplyIntent(context, R.string.reply_clicked, userId));

	    actionBuilder.addRemoteInput(remoteInput);

	    wearableExtender.addAction(actionBuilder.build());
	    return;
	}

	public static PendingIntent createReplyIntent(Context context, int messageResId, long userId) {
	    // setClass makes the broadcast explicit, so only WearableNotificationsReceiver receives
	    // it.
	    Intent intent = new Intent("com.belranix.android.wearable.notifications.ACTION_REPLY")
	            .setClass(context, WearableNotificationsReceiver.class);
	    String message = context.getString(messageResId);
	    intent.putExtra("com.example.android.support.wearable.notifications.MESSAGE", message);
	    intent.putExtra("userId", userId);

	    // Using userId as the request code gives each sender a separate PendingIntent;
	    // FLAG_UPDATE_CURRENT refreshes its extras when the same sender's intent is requested
	    // again.
	    return PendingIntent.getBroadcast(context, (int) userId, intent,
	           PendingIntent.FLAG_UPDATE_CURRENT );
	}
	
	public static PendingIntent createDeleteIntent(Context context, int messageResId, long userId) {
	    Intent intent = new Intent("com.belranix.android.wearable.notifications.ACTION_DELETE")
	            .setClass(context, WearableNotificationsReceiver.class);
	    String message = context.getString(messageResId);
	    intent.putExtra("com.example.android.support.wearable.notifications.MESSAGE", message);
	    intent.putExtra("userId", userId);

	    // PendingIntents match on action, component and request code, not on extras; with
	    // messageResId as the request code, calls with the same resource id share one
	    // PendingIntent, and FLAG_UPDATE_CURRENT leaves it holding the most recent userId.
	    return PendingIntent.getBroadcast(context, messageResId, intent,
	           PendingIntent.FLAG_UPDATE_CURRENT );
	}

}
