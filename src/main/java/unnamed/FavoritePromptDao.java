/*
 * Stores prompt records in the SQLite table add_tofavorites_prompts, one row per pair of current
 * user and other user. loadPrompts reads the current user's rows into a caller map keyed by other
 * user id. savePrompts inserts the new records and then updates the changed ones. A ReentrantLock
 * makes loads and saves on this instance run one at a time, and each of these calls opens and
 * closes its own database handle.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class FavoritePromptDao implements FavoritePromptStore {

    /**
     * This order fixes the cursor indexes used below: 1 first message, 2 last prompt, 3 received,
     * 4 sent, 5 other user and 6 total. Reordering it breaks readRecord.
     */
    private String [] columnNames = new String []{
            "COLUMN_CURRENT_USER_ID",
            "FIRST_MESSAGE_FOR_DAY_TIMESTAMP",
            "LAST_PROMPT_TIMESTAMP",
            "MESSAGES_RECEIVED_FOR_DAY_COUNT",
            "MESSAGES_SENT_FOR_DAY_COUNT",
            "COLUMN_OTHER_USER_ID",
            "PROMPTS_TOTAL_FOR_CONVERSATION"
    };

    private ReentrantLock lock = new ReentrantLock();
    private FavoritePromptDbHelper dbHelper;

    public FavoritePromptDao(){
        dbHelper = new FavoritePromptDbHelper(AppController.getApp());
    }

    @Override
    public void loadPrompts(long currentUserId, Map<Long, PromptRecord> toHashMap) {
        lock.lock();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = db.query(
                    "add_tofavorites_prompts",
                    columnNames,
                    "COLUMN_CURRENT_USER_ID = ?",
                    new String[]{String.valueOf(currentUserId)},
                    null, null, null
            );

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // The other user id becomes the map key and is not stored in the record itself.
                final long otherUserId = cursor.getLong(5);

                final PromptRecord record = readRecord(cursor);
                toHashMap.put(otherUserId, record);

                cursor.moveToNext();
            }

            cursor.close();
            db.close();

        } catch (SQLException e) {
            DebugLog.logError("belranix_favs_db", e.getMessage(), e);
        }

        lock.unlock();
    }

    /**
     * The integer counts are read with getLong and narrowed to int.
     */
    private PromptRecord readRecord(Cursor cursor){
        PromptRecord r = new PromptRecord();
        r.firstMessageTimestamp = cursor.getLong(1);
        r.lastPromptTimestamp = cursor.getLong(2);

        r.messagesReceivedToday = (int)cursor.getLong(3);
        r.messagesSentToday = (int)cursor.getLong(4);

        r.promptsTotal = (int) cursor.getLong(6);

        return r;
    }

    @Override
    public void savePrompts(long currentUserId, Map<Long, PromptRecord> changedPrompts, Map<Long, PromptRecord> insertablePrompts) {
        lock.lock();

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            insertPrompts(db, currentUserId, insertablePrompts);
            updatePrompts(db, currentUserId, changedPrompts);

            db.close();

        } catch (SQLException e) {
            DebugLog.logError("belranix_favs_db", e.getMessage(), e);
        }

        lock.unlock();
    }

    /**
     * Rewrites every column of the row matching both user ids; a record with no stored row changes
     * nothing, because the update matches zero rows.
     */
    private void updatePrompts(SQLiteDatabase db, long userId, Map<Long, PromptRecord> prompts){

        for(Map.Entry<Long, PromptRecord> entry : prompts.entrySet()){

            ContentValues values = new ContentValues();
            values.put("COLUMN_CURRENT_USER_ID", userId);
            values.put("FIRST_MESSAGE_FOR_DAY_TIMESTAMP", entry.getValue().firstMessageTimestamp);
            values.put("LAST_PROMPT_TIMESTAMP", entry.getValue().lastPromptTimestamp);
            values.put("MESSAGES_RECEIVED_FOR_DAY_COUNT", entry.getValue().messagesReceivedToday);
            values.put("MESSAGES_SENT_FOR_DAY_COUNT", entry.getValue().messagesSentToday);

            values.put("COLUMN_OTHER_USER_ID", entry.getKey());
            values.put("PROMPTS_TOTAL_FOR_CONVERSATION", entry.getValue().promptsTotal);

            db.update(
                    "add_tofavorites_prompts",
                    values,
                    "COLUMN_CURRENT_USER_ID = ?  AND COLUMN_OTHER_USER_ID = ?",
                    new String[]{String.valueOf(userId), String.valueOf(entry.getKey())});
        }
    }
    /**
     * Adds one row per record. The table has no uniqueness constraint, so inserting a partner
     * twice yields two rows, and loadPrompts keeps whichever comes last in the cursor.
     */
    private void insertPrompts(SQLiteDatabase db, long userId, Map<Long, PromptRecord> prompts) {

        for(Map.Entry<Long, PromptRecord> entry : prompts.entrySet()){

            ContentValues values = new ContentValues();
            values.put("COLUMN_CURRENT_USER_ID", userId);
            values.put("FIRST_MESSAGE_FOR_DAY_TIMESTAMP", entry.getValue().firstMessageTimestamp);
            values.put("LAST_PROMPT_TIMESTAMP", entry.getValue().lastPromptTimestamp);
            values.put("MESSAGES_RECEIVED_FOR_DAY_COUNT", entry.getValue().messagesReceivedToday);
            values.put("MESSAGES_SENT_FOR_DAY_COUNT", entry.getValue().messagesSentToday);

            values.put("COLUMN_OTHER_USER_ID", entry.getKey());
            values.put("PROMPTS_TOTAL_FOR_CONVERSATION", entry.getValue().promptsTotal);

            db.insert("add_tofavorites_prompts", null, values);
        }
    }
}
