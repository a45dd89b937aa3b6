/*
 * Passes keyed JSON payloads to DataMessageQueue on the IntentService worker thread, and also
 * flushes the queue and the event logger on request. send starts the service with a key and a
 * payload to enqueue; requestFlush starts it with only a flush flag, and only when the queue has
 * pending items.
 */
package com.belranix.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import unnamed.DataMessageQueue;
import unnamed.EventLogger;

public class DataMessageService extends IntentService {

	public DataMessageService() {
		super("DataMessageService");
	}

	public static void send(Context ctx, String key, JSONObject payload) {
		Intent i = new Intent(ctx, DataMessageService.class);
		i.putExtra("PARAM_KEY", key);
		// The payload is sent as its string form; a null payload throws here.
		i.putExtra("PARAM_PAYLOAD", payload.toString());
		ctx.startService(i);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String key = bundle.getString("PARAM_KEY");
				String payload = bundle.getString("PARAM_PAYLOAD");

				// An intent that carries both key and payload is always enqueued; the flush flag
				// applies only when they are absent.
				if (key != null && payload != null) {
					DataMessageQueue.getInstance(this).enqueue(key, payload);
				} else if (intent.getBooleanExtra("PARAM_FLUSH",
						false)) {
					DataMessageQueue.getInstance(this).trySendPending();
					EventLogger.getInstance().flush();
				}

			}
		}
	}

	public static void requestFlush(Context ctx) {
		// The pending check runs on the caller's thread, so no service start happens while the
		// queue is empty.
		if (DataMessageQueue.getInstance(ctx).hasPending()) {
			Intent i = new Intent(ctx, DataMessageService.class);
			i.putExtra("PARAM_FLUSH", true);
			ctx.startService(i);
		}
	}
}
