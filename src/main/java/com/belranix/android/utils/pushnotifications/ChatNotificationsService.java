/*
 * Turns a chat push message delivered in an intent into a system notification, running on the
 * IntentService worker thread. onHandleIntent pulls the serialized C2DMMessage, builds the tap
 * intent, and hands off to updateNotification only for the default action. updateNotification
 * drops the message when the sender id is 0 or the session is invalid, then chooses between a rich
 * notification and a text-only one. The rich path builds a NotificationCompat notification posted
 * under the sender's id, with a wearable reply action and a conversation page. The text path
 * delegates to NotificationHelper and posts under id 1. Each path broadcasts a show event with the
 * same id it posts under.
 */
package com.belranix.android.utils.pushnotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationCompat.WearableExtender;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.text.Html;
import android.util.Log;

import com.belranix.android.connector.C2DMMessage;
import com.belranix.android.connector.Message;
import com.belranix.android.receivers.NotificationEventReceiver;
import com.belranix.android.utils.login.LoginManager;
import com.belranix.android.utils.wearnotifications.WearableNotificationsReceiver;
import com.branovan.android.R;

import unnamed.AppController;
import unnamed.ConversationHtmlBuilder;
import unnamed.MessagesCache;
import unnamed.NotificationHelper;
import unnamed.ServerConfigManager;
import unnamed.DebugLog;

public class ChatNotificationsService extends IntentService {
	
	/**
	 * Extra key holding the action name; only a value equal to defaultAction produces a
	 * notification.
	 */
	public static String actionExtraKey = "action";
	public static String defaultAction = "default"; 
	
	public ChatNotificationsService() {
		// The name passed here is used for the IntentService worker thread.
		super("skoutnotifications");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.v("skoutnotifications", "receiving chat message...");
		C2DMMessage message = null;
		if(intent.getExtras() != null)
			message = (C2DMMessage)intent.getExtras().getSerializable("message");
		
		// Returns silently when the extras, the message or its chat message are missing, since
		// every later step reads the chat message.
		if (intent.getExtras() == null || message == null || message.getChatMessage() == null) {
			return;	
		}
		
		String action = intent.getExtras().getString(actionExtraKey);
		
		String alertText = message.getAlert();
		
		// Created before the action check, so it is built even for actions that end up showing
		// nothing.
		PendingIntent contentIntent = NotificationHelper.createContentIntent(this, message, message.getChatMessage().getFromUserId());
		
		// Calling equals on the constant also covers a null action, which falls through without a
		// notification.
		if (defaultAction.equals(action)) {
			updateNotification(message, contentIntent, alertText);
		} 
	}
	// shows a notification with the sender's thumbnail when the message is cached, a plain one otherwise
	private void updateNotification(C2DMMessage msgReceived, PendingIntent contentIntent, String alertText) {
		DebugLog.logVerbose("skoutnotifications", "updateNotification()");
		// definitely should not display notification if user is already logged out
		if (msgReceived.getChatMessage().getFromUserId() == 0 || !LoginManager.isSessionValid())
			return;
				
		Context context = this;
		
		// if message is from a favorite or friend or we should show notifications for everyone on background then we will try to show a notification with thumbnail
		if (msgReceived.isUserIsFavorite() || msgReceived.isUserIsFriend() || ServerConfigManager.getCurrentConfig().showRichNotificationsForAll()){
						
			// A cache hit is what enables the thumbnail; a message eligible for a rich
			// notification that is not cached gets the plain one.
			Message msg = MessagesCache.getInstance().findMessageById(msgReceived.getChatMessage().getMessageId());
			Log.v("skoutnotifications", "adding the message..");
			if (msg == null){
				showNotificationWithoutBitmap(context,alertText,contentIntent,msgReceived);
			}else{
				// The thumbnail comes from the sender picture URL on the push message, not from
				// the cached message.
				showNotificationWithBitmap(context, msgReceived, contentIntent, NotificationHelper.loadThumbnail(msgReceived.getUserPictureUrl(), false));
			}
		}else{
			showNotificationWithoutBitmap(context,alertText,contentIntent,msgReceived);
		}
		
		

	}
	
	private void showNotificationWithBitmap(Context context,C2DMMessage msgReceived, PendingIntent contentIntent, Bitmap thumbBitmap){
		Builder builder = buildNotification(context, msgReceived, contentIntent, thumbBitmap);
		
		// The id broadcast and posted is the sender id cast to int (its low 32 bits), so a later
		// message from the same sender replaces this notification.
		NotificationEventReceiver.sendEventBroadcast(this, "pushnotifications.ACTION_SHOW", msgReceived, (int)msgReceived.getChatMessage().getFromUserId());
		Log.v("skoutnotifications", "shooting the notification!!!");
		NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
        nmc.notify((int)msgReceived.getChatMessage().getFromUserId(), builder.build());
	}
	
	private void showNotificationWithoutBitmap(Context context, String alertText,PendingIntent contentIntent, C2DMMessage msgReceived){
		// -- create notification with the text only --
		Notification notification = NotificationHelper.createNotificationWithAppName(context, msgReceived, alertText, contentIntent,
				NotificationHelper.createDismissIntent(context, msgReceived, 1), msgReceived.getView(),
				msgReceived.isMuteSound(), msgReceived.isMuteVibration());

		// -- show notification in the system manager --
	
		NotificationEventReceiver.sendEventBroadcast(this, "pushnotifications.ACTION_SHOW", msgReceived, 1);
		NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
        // Fixed id 1 matches the dismiss intent and broadcast above, so successive text-only
        // notifications overwrite each other.
        nmc.notify(1, notification);
	}
	
	private Builder buildNotification(Context context, C2DMMessage msgReceived, PendingIntent contentIntent, Bitmap thumbBitmap){
		String appName = AppController.getCtx().getString(R.string.app_name);

		Builder builder;
		
		long fromUserId = msgReceived.getChatMessage().getFromUserId();
		// The server config chooses between the app icon and the status-bar icon as the small
		// icon.
		int notificationIcon = ServerConfigManager.getCurrentConfig().useAppIconForNotifications() ? 
				R.drawable.icon : R.drawable.statusbar;
		
		// Lights blink 1000 ms on and 5000 ms off. The delete intent carries the sender id, the
		// same id showNotificationWithBitmap posts under.
		builder = new NotificationCompat.Builder(context)
				.setLights(0xff00b6de, 1000, 5000)
				.setColor(context.getResources().getColor(R.color.belranix_blue))
				.setContentTitle(appName)
				.setContentText(msgReceived.getAlert())
				.setSmallIcon(notificationIcon)
				.setDeleteIntent(NotificationHelper.createDismissIntent(context, msgReceived, fromUserId))
				.setContentIntent(contentIntent);
		
		if (ServerConfigManager.getCurrentConfig().useHighPriorityNotifications())
			NotificationHelper.setPriorityAndCategory(context, builder, NotificationCompat.PRIORITY_HIGH, NotificationCompat.CATEGORY_MESSAGE);
		
		// A badge of 0 or below leaves the count unset.
		if(msgReceived.getBadge()>0){
			builder.setNumber(msgReceived.getBadge());
		}
		// apply the sound and vibration
		NotificationHelper.applySoundAndVibration(context, builder, msgReceived.isMuteSound(), msgReceived.isMuteVibration());
		
		//apply style from bitmap
		NotificationHelper.applyBigPictureStyle(builder, msgReceived, thumbBitmap, msgReceived.getAlert(), appName);
		
		// Wearable stuff
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
		
		// Both wearable additions go on one extender, which is applied to the builder only after
		// they are added.
		addReplyAction(this,wearableExtender,fromUserId);
		addMessagePage(wearableExtender,msgReceived);
		
		builder.extend(wearableExtender);
		
		return builder;

	}
	
	public static void addReplyAction(Context context, WearableExtender extender,
            long userId) {
        // Reply input with three preset choices; its result is keyed by the string given to the
        // builder.
        RemoteInput remoteInput = new RemoteInput.Builder("com.belranix.android.wearable.notifications.REPLY")
                .setLabel(context.getString(R.string.message_question_mark))
                .setChoices(new String[]{
                		context.getString(R.string.common_yes),
                        context.getString(R.string.common_no),
                        context.getString(R.string.common_maybe)
                        
                })
                .build();

        // The action's intent targets WearableNotificationsReceiver and carries the sender id
        // along with the reply input.
        Action.Builder replyBuilder = new Action.Builder(R.drawable.ic_full_reply,
                context.getString(R.string.reply),
                createReplyIntent(context, R.string.reply_clicked, userId));
                replyBuilder.addRemoteInput(remoteInput);
                extender.addAction(replyBuilder.build());
    }
	
	//this will return a PendingIntent to have a quick reply directly from the wear device on all the quick answers available
	public static PendingIntent createReplyIntent(Context context, int messageResId, long userId) {
        Intent intent = new Intent("com.belranix.android.wearable.notifications.ACTION_REPLY")
                .setClass(context, WearableNotificationsReceiver.class);
        // The extra holds the resolved reply_clicked text, not the resource id.
        intent.putExtra("com.example.android.support.wearable.notifications.MESSAGE", context.getString(messageResId));
        intent.putExtra("userId", userId);

        // PendingIntents that share action, class and request code are the same instance.
        // The sender's user id is the request code, so each sender keeps its own reply action
        // and FLAG_UPDATE_CURRENT only refreshes that sender's extras.
        return PendingIntent.getBroadcast(context, (int) userId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	public void addMessagePage(WearableExtender extender, C2DMMessage msg){
		
		// Builds the conversation with this sender as HTML, which Html.fromHtml turns into styled
		// text for the page body.
		ConversationHtmlBuilder b = new ConversationHtmlBuilder(msg.getChatMessage().getFromUserId());
        String chatHtmlWithData = b.buildChatHtml(this);

        BigTextStyle messagePageStyle = new BigTextStyle();
        messagePageStyle.setBigContentTitle(msg.getUserName()).bigText(Html.fromHtml(chatHtmlWithData));
        
        // The page is a separate notification built from the application context. It is not posted
        // on its own; it is only attached as a page of the main notification.
        Builder messagePageBuilder = new NotificationCompat.Builder(AppController.getCtx()).setStyle(messagePageStyle);
        
        //WearableExtender from page
        WearableExtender messagePageExtender = new WearableExtender();
        // Opens the page scrolled to the bottom of the conversation text.
        messagePageExtender.setStartScrollBottom(true);
        
        // Applies the page's wearable settings to its builder before build() reads them.
        messagePageExtender.extend(messagePageBuilder);
        
        extender.addPage(messagePageBuilder.build());
		
	}

	
}
