/*
 * Records what happens to each push notification and reports it to analytics. Every intent carries
 * an action, the message and a push id. A shown notification is stored as JSON in shared
 * preferences under its push id. Later open, dismiss, clear or repeat-show intents read that
 * record to work out the time since the message's own time, and then remove or replace it. Every
 * reported event goes through queueEvent, which logs it, tracks it and sends a JSON payload. The
 * shared preferences and Gson instance are created in onCreate, which the service runs before it
 * handles any intent.
 */
package com.belranix.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belranix.android.connector.C2DMMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventLogger;
import unnamed.AnalyticsJsonBuilder;

public class NotificationEventService extends IntentService
{
    /**
     * Static, so all instances share one store. It stays null until onCreate has run, and every
     * load, save and remove depends on it.
     */
    private static SharedPreferences eventPrefs = null;
    private static Gson gson = null;
    /**
     * "pushnotifications." has 18 characters, so this is always 18. stripPrefix uses it.
     */
    private final int prefixLength;

    /**
     * Gson turns this into JSON for storage and reads it back. A lapsedTime of -1 means no elapsed
     * time is known.
     */
    class PushEvent
    {
        public C2DMMessage message;
        public String action;
        public int pushId;
        public long lapsedTime = -1;

        /**
         * Used for shows, drops and redirects, which report no elapsed time.
         */
        public PushEvent(C2DMMessage message, String action, int pushId)
        {
            this(message, action, pushId, -1);
        }

        public PushEvent(C2DMMessage message, String action, int pushId, long lapsedTime)
        {
            this.message = message;
            this.action = action;
            this.pushId = pushId;
            this.lapsedTime = lapsedTime;
        }
    }

    public NotificationEventService()
    {
        super("NotificationEventService");
        prefixLength = "pushnotifications.".length();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Only the first instance in the process creates these; later instances reuse them.
        if(eventPrefs == null) {
            eventPrefs = getSharedPreferences("NotificationEventService", MODE_PRIVATE);
        }
        if(gson == null) {
            gson = new GsonBuilder().create();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null) {
            String action = intent.getStringExtra("PARAM_ACTION");
            C2DMMessage message = (C2DMMessage) intent.getSerializableExtra("PARAM_MESSAGE");
            // A missing push id reads as -1, and every branch that needs a push id skips the event
            // when it sees -1.
            int pushId = intent.getIntExtra("PARAM_PUSH_ID", -1);

            if (action != null) {
                // The clock is read once, so every elapsed time worked out for this intent uses
                // the same instant.
                long when = System.currentTimeMillis();
                // Each intent that has a message is logged here, even when no branch below queues
                // anything.
                if(message != null) {
                    EventLogger.getInstance().logEvent("Push Notifications",
                            new String[] {"view", message.getView(),
                                    "typeId", String.valueOf(message.getTypeId()),
                                    "action", action});
                }
                if (action.equals("pushnotifications.ACTION_DISMISS")) {
                    if(pushId != -1 && message != null) {
                        // The stored record must be read before removeEvent deletes it. With no
                        // stored record the elapsed time is -1. Example: a stored message time of
                        // 1000 and a when of 6000 give 5000.
                        long lapsedTime = lapseSince(pushId, when);
                        PushEvent pushEvent = new PushEvent(message, action, pushId, lapsedTime);
                        removeEvent(pushEvent);
                        queueEvent(pushEvent);
                    }
                }
                else if (action.equals("pushnotifications.ACTION_OPEN")) {
                    if(pushId != -1 && message != null) {
                        long lapsedTime = lapseSince(pushId, when);
                        PushEvent pushEvent = new PushEvent(message, action, pushId, lapsedTime);
                        removeEvent(pushEvent);
                        queueEvent(pushEvent);
                    }
                }
                else if(action.equals("pushnotifications.ACTION_CLEAR")) {
                    // A clear reports a clear event for every stored notification and forgets it.
                    Map<String, ?> all = eventPrefs.getAll();
                    if(all.size() > 0) {
                        Set<String> keys = all.keySet();
                        // The loop walks a fixed array of keys taken before any removal happens.
                        String[] keyStrings = keys.toArray(new String[keys.size()]);
                        for(String key : keyStrings) {
                            PushEvent pushEvent = loadEvent(key);
                            if(pushEvent != null) {
                                // Elapsed time is measured from the stored message's own time.
                                long lapsedTime = when - pushEvent.message.getTime();
                                pushEvent = new PushEvent(pushEvent.message, action, pushEvent.pushId, lapsedTime);
                                removeEvent(pushEvent);
                                queueEvent(pushEvent);
                            }
                            else {
                                // An entry that cannot be read back, or has no message, is deleted
                                // without reporting anything.
                                removeEventKey(key);
                            }
                        }
                    }
                }
                else if(action.equals("pushnotifications.ACTION_DROPPED") || action.equals("pushnotifications.ACTION_REDIRECTED")) {
                    // Drops and redirects are reported without an elapsed time and leave the
                    // stored records alone.
                    if(pushId != -1 && message != null) {
                        queueEvent(new PushEvent(message, action, pushId));
                    }
                }
                else if (action.equals("pushnotifications.ACTION_SHOW")) {
                    if(pushId != -1 && message != null) {
                        // A record still stored under this push id was never opened, dismissed or
                        // cleared. It is reported as ignored, with its elapsed time, before the
                        // new message takes over the key.
                        PushEvent existingEvent = loadEvent(Integer.toString(pushId));
                        if(existingEvent != null) {
                            long lapsedTime = when - existingEvent.message.getTime();
                            queueEvent(new PushEvent(existingEvent.message, "pushnotifications.ACTION_IGNORE", pushId, lapsedTime));
                        }
                        PushEvent pushEvent = new PushEvent(message, action, pushId);
                        // saveEvent overwrites any older record under the same key.
                        saveEvent(pushEvent);
                        queueEvent(pushEvent);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the key is missing, when parsing gives null, or when the parsed event has
     * no message. Callers can then read message without a null check.
     */
    private PushEvent loadEvent(String pushId) {
        String jsonString = eventPrefs.getString(pushId, null);
        PushEvent pushEvent = null;
        if(jsonString != null) {
            pushEvent = gson.fromJson(jsonString, PushEvent.class);
            if(pushEvent == null || pushEvent.message == null) {
                pushEvent = null;
            }
        }
        return pushEvent;
    }

    /**
     * Returns -1 when no shown notification is stored for this push id.
     */
    private long lapseSince(int pushId, long when) {
        PushEvent pushEvent = loadEvent(Integer.toString(pushId));
        long lapsedTime = -1;
        if(pushEvent != null) {
            lapsedTime = when - pushEvent.message.getTime();
        }
        return lapsedTime;
    }

    private void saveEvent(PushEvent pushEvent) {
        String jsonString = gson.toJson(pushEvent);
        // The key is the push id in decimal, the same form loadEvent and removeEvent use. apply()
        // writes to disk in the background.
        String key = Integer.toString(pushEvent.pushId);
        eventPrefs.edit().putString(key, jsonString).apply();
    }

    private void removeEventKey(String key) {
        eventPrefs.edit().remove(key).apply();
    }

    private void removeEvent(PushEvent pushEvent) {
        String key = Integer.toString(pushEvent.pushId);
        eventPrefs.edit().remove(key).apply();
    }

    /**
     * Cuts the first 18 characters off any string longer than 18, without checking that they are
     * the prefix. Example: "pushnotifications.ACTION_OPEN" becomes "ACTION_OPEN".
     */
    private String stripPrefix(String action) {
        if(action.length() > prefixLength) {
            action = action.substring(prefixLength);
        }
        return action;
    }

    /**
     * Matches the full action string, prefix included. Any other action gives null.
     */
    private String actionToEventName(String action) {
        String eventName = null;
        if (action.equals("pushnotifications.ACTION_DISMISS")) {
            eventName = "push.android.dismiss";
        }
        else if(action.equals("pushnotifications.ACTION_OPEN")) {
            eventName = "push.android.open";
        }
        else if(action.equals("pushnotifications.ACTION_CLEAR")) {
            eventName = "push.android.clear";
        }
        else if(action.equals("pushnotifications.ACTION_IGNORE")) {
            eventName = "push.android.ignore";
        }
        else if(action.equals("pushnotifications.ACTION_SHOW")) {
            eventName = "push.android.show";
        }
        else if(action.equals("pushnotifications.ACTION_DROPPED")) {
            eventName = "push.android.dropped";
        }
        else if(action.equals("pushnotifications.ACTION_REDIRECTED")) {
            eventName = "push.android.redirected";
        }

        return eventName;
    }

    /**
     * Logs the event, records it as a tracked event, then sends an analytics message if the action
     * has an event name.
     */
    private void queueEvent(PushEvent pushEvent) {
        String strippedAction = stripPrefix(pushEvent.action);

        Log.v("skoutpushevents", "NES.queueEvent()" +
                                     " action:" + strippedAction +
                                     " view:" + pushEvent.message.getView() +
                                     " pushId:" + pushEvent.pushId +
                                     " lapsed:" + pushEvent.lapsedTime);

        EventLogger.getInstance().trackEvent("Push Notifications", false,
                new String[] {
                        "action", strippedAction,
                        "view", pushEvent.message.getView(),
                        "typeId", Long.toString(pushEvent.message.getTypeId())
                }
        );

        String analyticsEvent = actionToEventName(pushEvent.action);
        // A null name from actionToEventName means no analytics message is sent.
        if(analyticsEvent != null) {
            JSONObject data = AnalyticsJsonBuilder.buildBaseMessage();
            try {
                data.put("pushtype", pushEvent.message.getTypeId());
                data.put("lapsetime", pushEvent.lapsedTime);
                String tracking = pushEvent.message.getTrackingString();
                // Empty tracking strings are left out, just like null ones.
                if(tracking != null && tracking.length() > 0) {
                    data.put("tracking", tracking);
                }
                if(pushEvent.message.getMessageGroup() != null) {
                    data.put("messageGroup", pushEvent.message.getMessageGroup());
                }
            } catch (JSONException e) {
                // If a put fails, the message built so far is still sent below.
                e.printStackTrace();
            }
            DataMessageService.send(this, analyticsEvent, data);
        }
    }
}
