/*
 * Buffers routed data messages in a SharedPreferences file and uploads them in batches through
 * GeneralRestCalls.sendBatch. enqueue sends the whole backlog plus the new message at once when
 * the chat service is running, the batch size is reached and the batch interval has passed.
 * Otherwise it stores the message under the next numeric key. trySendPending flushes the backlog
 * at most once every 15 s. The hasPending flag and lastSendTime are shared by all paths, and a
 * successful send clears the whole file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belranix.android.services.ChatService;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMessageQueue
{
    /**
     * Singleton; only the first caller's context is used to open the preference file.
     */
    private static DataMessageQueue instance = null;

    public static DataMessageQueue getInstance(Context context)
    {
        if (instance == null)
            instance = new DataMessageQueue(context);
        return instance;
    }
    private SharedPreferences prefs = null;
    private int maxQueuedMessages = 1000;
    /**
     * A value of -1 means not yet read; getBatchIntervalMs fills it from the server config once
     * and reuses it after that.
     */
    private long batchIntervalMs = -1;
    /**
     * Time of the last send attempt that had rows, successful or not; the starting value of 0 lets
     * the first time check pass.
     */
    private long lastSendTime = 0;
    private boolean hasPending = false;

    private DataMessageQueue(Context context)
    {
        prefs = context.getSharedPreferences("DataMessageQueue", Context.MODE_PRIVATE);
        Set<String> keys = prefs.getAll().keySet();
        // Any stored key means messages were left over from an earlier run.
        hasPending = !keys.isEmpty();
    }

    public long getBatchIntervalMs()
    {
        if (batchIntervalMs == -1)
            batchIntervalMs = ServerConfigManager.getCurrentConfig().getDataMessageBatchIntervalSeconds() * 1000;
        return batchIntervalMs;
    }

    public int getBatchSize()
    {
        return ServerConfigManager.getCurrentConfig().getDataMessageBatchSize();
    }

    public boolean enqueue(String routingKey, String message)
    {
        JSONObject packedMsg = buildMessage(routingKey, message);
        boolean sent = false;
        int msgCount = queueSize();
        long sendDelta = System.currentTimeMillis() - lastSendTime;
        DebugLog.logVerbose("skoutdatamessage", "DMQ.sendDataMessage() msgs:" + (msgCount + 1) + " sendDelta:" + sendDelta + " minBatchTime:" + getBatchIntervalMs());
        // Example: batch size 20, 19 stored, interval 60 s, last send 90 s ago. Then 20 >= 20 and
        // 90,000 > 60,000, so the backlog and the new message go out together.
        if (ChatService.getRunning() && (msgCount + 1) >= getBatchSize() && sendDelta > getBatchIntervalMs())
            sent = sendBatch(packedMsg) > -1;
        if (!sent)
        {
            // Caps storage near maxQueuedMessages by dropping the entry at key "0" and moving
            // later entries down one key.
            if (msgCount > maxQueuedMessages)
            {
                SharedPreferences.Editor editor = prefs.edit();
                // Example: keys 0..1000 (count 1001) shift down to 0..999, key 1000 is removed,
                // and the new message then takes key 1000, leaving 1001 entries.
                for (int i = 1; i < msgCount; ++i)
                    editor.putString(Integer.toString(i - 1), prefs.getString(Integer.toString(i), null));
                editor.remove(Integer.toString(msgCount - 1)).apply();
                --msgCount;
            }
            // Keys are assumed to run from 0 to n-1, so the next message goes at key n. A failed
            // batch send also lands here, storing the new message.
            prefs.edit().putString(Integer.toString(msgCount), packedMsg.toString()).apply();
            hasPending = true;
        }
        return sent;
    }

    public int trySendPending()
    {
        int result = -1;
        // Returns -1 without trying when less than 15,000 ms have passed since the last attempt.
        if (System.currentTimeMillis() - lastSendTime >= 15000)
            result = sendBatch(null);
        return result;
    }

    public boolean hasPending()
    {
        return hasPending;
    }

    // pass in null to send all pending
    private int sendBatch(JSONObject newMessage)
    {
        // Returns the number of rows sent on success, -1 on failure or when there are no rows, and
        // 0 when nothing is pending and no message is given.
        int batchSize = 0;
        JSONArray rows = loadPending();
        // handle null pending
        if (rows == null && newMessage == null)
            return batchSize;
        else if (rows == null)
        {
            rows = new JSONArray();
            rows.put(newMessage);
        }
        else if (newMessage != null)
            rows.put(newMessage);
        DebugLog.logVerbose("skoutdatamessage", "DMQ.send() attempting to send:" + rows.length());
        if (rows.length() > 0)
        {
            if (GeneralRestCalls.sendBatch(rows))
            {
                hasPending = false;
                batchSize = rows.length();
                // The whole file is cleared, which is what lets key numbering restart at 0.
                prefs.edit().clear().apply();
                DebugLog.logVerbose("skoutdatamessage", "DMQ.send() send success");
            }
            else
                batchSize = -1;
            // Stamped on failure too, so trySendPending waits 15 s before retrying.
            lastSendTime = System.currentTimeMillis();
        }
        else
            batchSize = -1;
        return batchSize;
    }

    public int queueSize()
    {
        return prefs.getAll().size();
    }

    private JSONObject buildMessage(String routingKey, String message)
    {
        JSONObject packedMsg = new JSONObject();
        try
        {
            packedMsg.put("routing_key", routingKey);
            packedMsg.put("message", message);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return packedMsg;
    }

    private JSONArray loadPending()
    {
        JSONArray rows = null;
        // Skips reading storage while the flag says nothing is pending; finding an empty file
        // resets the flag.
        if (hasPending)
        {
            Map<String, ?> queueData = prefs.getAll();
            if (queueData.size() > 0)
            {
                rows = new JSONArray();
                // Rows follow the map's iteration order, which is not sorted by key. An entry that
                // fails to parse is skipped.
                for (String key : queueData.keySet())
                {
                    String values = (String)queueData.get(key);
                    try
                    {
                        rows.put(new JSONObject(values));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                hasPending = false;
            }
        }
        return rows;
    }
}
