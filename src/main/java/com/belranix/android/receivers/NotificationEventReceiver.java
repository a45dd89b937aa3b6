/*
 * Relays notification events to NotificationEventService. Static helpers build an explicit
 * broadcast addressed to this receiver, carrying the event action, a serializable C2DMMessage and
 * a push id. onReceive copies those three values into a service intent and starts the service.
 * Nothing is forwarded while the current server config has notification events disabled.
 */
package com.belranix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belranix.android.connector.C2DMMessage;
import com.belranix.android.services.NotificationEventService;

import unnamed.ServerConfigManager;

public class NotificationEventReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (ServerConfigManager.getCurrentConfig().isNotificationEventsEnabled()){
      Intent serviceIntent = new Intent(context, NotificationEventService.class);
      // The incoming action travels as the "PARAM_ACTION" extra, not as the service intent's own
      // action, so the service must read it from there.
      serviceIntent.putExtra("PARAM_ACTION", intent.getAction());
      serviceIntent.putExtra("PARAM_MESSAGE",
          intent.getSerializableExtra("PARAM_MESSAGE"));
      serviceIntent.putExtra("PARAM_PUSH_ID",
          intent.getIntExtra("PARAM_PUSH_ID", -1));
      context.startService(serviceIntent);
    }
  }

  public static void sendEventBroadcast(Context context, String action,
                                        C2DMMessage message, int pushId) {
    Intent intent = createEventIntent(context,action,message, pushId);
    context.sendBroadcast(intent);
  }

  public static void sendEventBroadcast(Context context, String action, C2DMMessage message) {
    Intent intent = createEventIntent(context,action,message);
    context.sendBroadcast(intent);
  }

  public static Intent createEventIntent(Context context, String action, C2DMMessage message,
                                         int pushId) {
    Intent intent = new Intent(action);
    intent.setClass(context, NotificationEventReceiver.class);
    intent.putExtra("PARAM_MESSAGE", message);
    intent.putExtra("PARAM_PUSH_ID", pushId);
    return intent;
  }

  /**
   * This overload has no push id and uses -1, the same value onReceive falls back to when the
   * extra is missing.
   */
  public static Intent createEventIntent(Context context, String action, C2DMMessage message) {
    return createEventIntent(context, action, message, -1);
  }
}
