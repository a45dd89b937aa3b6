/*
 * Builds Android notifications from push messages. createMessageNotification picks a title, and
 * buildNotification fills a NotificationCompat builder with lights, badge and optional high
 * priority. It then adds the sender's thumbnail and, when the server config allows it, a
 * big-picture style. Sound and vibration are applied last. Images come from ImageCache under keys
 * derived from the sender's picture URL. The content and dismiss PendingIntents carry the push id
 * as their request code.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.belranix.android.connector.C2DMMessage;
import com.belranix.android.receivers.NotificationEventReceiver;
import com.branovan.android.R;

/**
 * Helper class for Notification.
 **/
public class NotificationHelper {

    /** Debugging */
    private static final String TAG = NotificationHelper.class.getSimpleName();

    public static String lastText = null;

    public static String lastView;

    /** The view and custom id of the push that opened the app, if any. */
    public static String view;
    public static String customId;

    /**
     * Resets only lastView and lastText; view and customId keep their values.
     */
    public static void clearLastState() {
        lastView = null;
        lastText = null;
    }


    /**
     * The message's own mute flags decide whether sound and vibration are suppressed.
     */
    public static Notification createNotification(Context context, C2DMMessage message) {
        return createMessageNotification(context, message, message.isMuteSound(), message.isMuteVibration());
    }

    public static Notification createMessageNotification(Context context, C2DMMessage msg, boolean isSilentSound,
                                                     boolean isSilentVibration) {
        // A null message yields a null notification, so callers must handle null.
        if (msg == null) {
            // msg is required
            return null;
        }

        // Both intents use push id 1 as their request code. A later notification whose Intents
        // match therefore updates or replaces the earlier pending intents instead of adding new
        // ones.
        PendingIntent contentIntent = createContentIntent(context, msg, 1);
        PendingIntent deleteIntent = createDismissIntent(context, msg, 1);
        String alert = msg.getAlert();
        String title;
        Notification notification = null;
        // Chat messages get a fixed chat title, and all other messages use the app name.
        if (msg.isChatMessage()) {
            title = AppUtils.getFormattedString(R.string.chat_notification_title);
            notification = buildNotification(context, msg, alert,
                    title, contentIntent, deleteIntent, msg.getView(), isSilentSound, isSilentVibration);
        } else {
            notification = createNotificationWithAppName(context, msg, alert, contentIntent, deleteIntent,
                    msg.getView(), isSilentSound, isSilentVibration);
        }
        return notification;
    }

    public static Notification createNotificationWithAppName(Context context, C2DMMessage msg, String alert,
                                                                PendingIntent contentIntent, PendingIntent deleteIntent, String view, boolean isSilent, boolean isSilentVibration) {
        // The title is read through AppController.getCtx(), not through the context argument.
        String title = AppController.getCtx().getString(R.string.app_name);
        return buildNotification(context, msg, alert, title, contentIntent, deleteIntent, view, isSilent, isSilentVibration);
    }

    public static Notification buildNotification(Context context, C2DMMessage msg, String alert,
                                                    String title, PendingIntent contentIntent, PendingIntent deleteIntent, String view, boolean isSilent, boolean isSilentVibration) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        // Lights take an ARGB colour, 1000 ms on and 5000 ms off. Auto-cancel removes the
        // notification when it is tapped.
        notificationBuilder.setLights(0xff00b6de, 1000, 5000).setAutoCancel(true)
                .setSmallIcon(R.drawable.statusbar).setColor(context.getResources().getColor(R.color.belranix_blue))
                .setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(alert).setTicker(alert)
                .setDeleteIntent(deleteIntent).setContentIntent(contentIntent);

        int badgeCount = msg.getBadge();

        // A badge of zero or less leaves the number unset.
        if (badgeCount > 0) {
            notificationBuilder.setNumber(badgeCount);
        }

        // High priority needs both the server flag and a view equal to REQUEST_MESSAGE, ignoring
        // case. setPriorityAndCategory also resets sound and vibration to unmuted, but the later
        // applySoundAndVibration call reapplies the caller's mute flags, so those flags win.
        if (ServerConfigManager.getCurrentConfig().isRequestMessagePriorityEnabled()
                && msg.getView().equalsIgnoreCase("REQUEST_MESSAGE")) {
            setPriorityAndCategory(context, notificationBuilder, Notification.PRIORITY_HIGH, Notification.CATEGORY_MESSAGE);
        }

        // With cacheOnly false the thumbnail may be preloaded. A null result skips both the large
        // icon and the big picture.
        Bitmap thumbnail = loadThumbnail(msg.getUserPictureUrl(), false);
        // Big picture
        applyBigPictureStyle(notificationBuilder, msg, thumbnail, alert, title);

        applySoundAndVibration(context, notificationBuilder, isSilent, isSilentVibration);

        return notificationBuilder.build();
    }

    public static PendingIntent createDismissIntent(Context context, C2DMMessage msg, long pushId) {
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before a new one is created. The
        // long pushId is cast to int for the request code.
        Intent intent = NotificationEventReceiver.createEventIntent(context, "pushnotifications.ACTION_DISMISS", msg, (int)pushId);
        return PendingIntent.getBroadcast(context, (int) pushId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createContentIntent(Context context, C2DMMessage msg, long pushId) {
        return createPendingIntent(context, msg, msg.getView(), msg.getCustomId(), msg.getTypeId(), pushId);
    }

    public static PendingIntent createPendingIntent(Context context, C2DMMessage message, String mView,
                                                       String customId, long typeId, long pushId) {
        Intent launcherActivity = AppUtils.createMeetPeopleIntent(context);
        DebugLog.logVerbose("examplepush", "view is " + mView + "; custom_id: " + customId + "; type id: " + typeId);

        // If the factory returns an intent for this view, CLEAR_TOP is added to it. Otherwise the
        // meet-people launcher intent is used instead.
        Intent intent = PushIntentFactory.buildPushIntent(context, mView, customId);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = launcherActivity;
        }


        // These extras tell the opened activity that it came from a notification, and pass the
        // view, type, message and push id.
        intent.putExtra("typeId", typeId);
        intent.putExtra("PARAM_VIEW", mView);
        intent.putExtra("fromNotification", true);
        intent.putExtra("PARAM_MESSAGE", message);
        intent.putExtra("PARAM_PUSH_ID", (int)pushId);

        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras
        // with these.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, (int) pushId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return notificationIntent;
    }

    public static void setPriorityAndCategory(Context context, NotificationCompat.Builder notificationBuilder,
                                               int priority, String category) {
        notificationBuilder.setPriority(priority);
        // A null or empty category is skipped.
        if (category != null && !category.isEmpty()) {
            notificationBuilder.setCategory(category);
        }

        // Always applies sound and vibration as unmuted. A caller that needs muting must call
        // applySoundAndVibration again afterwards, as buildNotification does.
        applySoundAndVibration(context, notificationBuilder, false, false);
    }



    public static void applySoundAndVibration(Context context, NotificationCompat.Builder notificationBuilder,
                                               boolean isSilentSound, boolean isSilentVibration) {
        Uri sound = null;
        // Sound requires the global setting to be on, the caller not to mute it, and
        // canPlayBellChime to allow it. The URI points at a fixed numeric resource id in the app
        // package.
        if ((SettingsStore.getInstance().isSoundEnabled(context)) &&
                !isSilentSound && AppUtils.canPlayBellChime(context)) {
            sound = Uri.parse("android.resource://" + AppConfig.packageName + "/2131099653");
        }

        // Passing null clears any earlier sound, so the last call decides.
        notificationBuilder.setSound(sound);
        if (SettingsStore.getInstance().isVibrationEnabled(context) && !isSilentVibration) {
            // Wait 0 ms, vibrate 200 ms, pause 100 ms, then vibrate 200 ms. Otherwise any
            // pattern set earlier is cleared.
            notificationBuilder.setVibrate(new long[] { 0, 200, 100, 200 });
        } else {
            notificationBuilder.setVibrate(null);
        }

    }

    public static Bitmap loadThumbnail(String userPictureUrl, boolean cacheOnly) {
        Bitmap defaultBitmap = null;
        // Empty URLs and URLs containing "default_" give null. The cache key appends "_tn.jpg", so
        // "pic/42" becomes "pic/42_tn.jpg".
        if (!StringUtils.isNullOrEmpty(userPictureUrl) && !userPictureUrl.contains("default_")) {
            String thumbKey = userPictureUrl + "_tn.jpg";
            defaultBitmap = ImageCache.getDefault().get(thumbKey);
            // With cacheOnly true, a cache miss returns null. Otherwise the image is preloaded and
            // the cache is read again, and that read may still return null.
            if (defaultBitmap == null && !cacheOnly) {
                ImageCache.getDefault().preload(thumbKey);
                defaultBitmap = ImageCache.getDefault().get(thumbKey);
            }
        }

        return defaultBitmap;
    }

    public static Bitmap loadBackground(String userPictureUrl, boolean cacheOnly) {
        Bitmap defaultBitmap = null;
        // Works like loadThumbnail, but with the "_bg.jpg" key suffix.
        if (!StringUtils.isNullOrEmpty(userPictureUrl) && !userPictureUrl.contains("default_")) {
            String thumbKey = userPictureUrl + "_bg.jpg";
            defaultBitmap = ImageCache.getDefault().get(thumbKey);
            if (defaultBitmap == null && !cacheOnly) {
                ImageCache.getDefault().preload(thumbKey);
                defaultBitmap = ImageCache.getDefault().get(thumbKey);
            }
        }

        return defaultBitmap;
    }

    public static void applyBigPictureStyle(NotificationCompat.Builder notificationBuilder, C2DMMessage msg,
                                             Bitmap thumbnail, String alert, String title) {
        // Without a thumbnail neither the large icon nor the big picture is set, even when big
        // pictures are enabled.
        if (thumbnail != null) {
            // apply large icon
            notificationBuilder.setLargeIcon(thumbnail);
            notificationBuilder.setContentText(alert);

            // apply big picture layout
            if (ServerConfigManager.getCurrentConfig().isBigPictureNotificationEnabled()) {
                Bitmap pic;
                Bitmap faceBitmap;
                // If loading or face-cropping fails with OutOfMemoryError or any Exception, the
                // method logs the message and returns. The large icon stays set, but no
                // big-picture style is added.
                try {
                    pic = loadBackground(msg.getUserPictureUrl(), false);
                    faceBitmap = ImageUtils.cropToFace(pic);
                } catch (OutOfMemoryError ex) {
                    String errorMessage = ex.getMessage();
                    if (errorMessage != null) {
                        DebugLog.logDebug(TAG, errorMessage);
                    }
                    return;
                } catch (Exception ex) {
                    String errorMessage = ex.getMessage();
                    if (errorMessage != null) {
                        DebugLog.logDebug(TAG, errorMessage);
                    }
                    return;
                }
                // The face crop is preferred, and the uncropped background is used when the crop
                // returns null.
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(
                        faceBitmap != null ? faceBitmap : pic).setSummaryText(alert).setBigContentTitle(title));
            }
        }
    }
}
