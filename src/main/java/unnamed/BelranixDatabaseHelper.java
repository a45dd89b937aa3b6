/*
 * Stores chat messages, and the users they were exchanged with, in a local SQLite database,
 * converting between Message and User objects and ContentValues or cursor rows. Saving a message
 * updates or inserts its row and tags it with the other participant's id as chatId. It moves that
 * user's last-message id and timestamp forward only when the message is newer. getAllUsers and
 * getUser join each user row to that last message. Any schema version change drops both tables and
 * recreates them empty. The database getters return null instead of throwing, so each caller
 * checks for null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.utils.caches.BaseMessagesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class BelranixDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "belranixDatabase";
	/**
	 * Changing this runs onUpgrade or onDowngrade, and both of them discard all stored rows.
	 */
	static final int DATABASE_VERSION = 18; 
	
	private static final String USERS_TABLE_NAME  = "belranixUsersTable";
	private static final String USERS_COL_ID = "userId";
	private static final String USERS_COL_LAST_MESSAGE_ID = "userLastMessageId";
	private static final String USERS_COL_LAST_MESSAGE_TIMESTAMP = "lastMessageTimestamp";
	private static final String USERS_COL_NAME = "userName";
	private static final String USERS_COL_PIC = "picUrl";
	/**
	 * Order matters: userFromCursor reads positions 0 to 4 in this order, and the joins place the
	 * message columns right after, at offset USER_COLUMNS.length.
	 */
	public static final String[] USER_COLUMNS = {
		USERS_COL_ID,
		USERS_COL_LAST_MESSAGE_ID,
		USERS_COL_LAST_MESSAGE_TIMESTAMP,
		USERS_COL_NAME,
		USERS_COL_PIC
		};
	
	private static final String MESSAGES_TABLE_NAME  = "belranixMessagesTable";
	/**
	 * messageFromCursor reads positions 0 to 10 in this order. chatId is not listed, so queries
	 * never select it back.
	 */
	public static final String[] MESSAGE_COLUMNS = {
		"messageID",
		"timestamp",
		"fromUserID",
		"toUserID",
		"type",
		"message",
		"addedFrom",
		"chatRequest",
		"pictureUrl",
		"giftUrl",
		"messageOrdered"
		};
	private static final String MESSAGES_COL_CHAT_ID = "chatId";
	/**
	 * chatId holds the other participant's id and is indexed for loadChat.
	 */
	private static final String CREATE_MESSAGES_TABLE = "CREATE TABLE " + MESSAGES_TABLE_NAME +
			"(" + MESSAGE_COLUMNS[0] + " INTEGER NOT NULL," +										
			MESSAGE_COLUMNS[1] + " INTEGER," +
			MESSAGE_COLUMNS[2] + " INTEGER NOT NULL," +
			MESSAGE_COLUMNS[3] + " INTEGER NOT NULL," +
			MESSAGES_COL_CHAT_ID + " INTEGER NOT NULL, " +
			MESSAGE_COLUMNS[4] + " TEXT," +
			MESSAGE_COLUMNS[5] + " TEXT," +
			MESSAGE_COLUMNS[6] + " INTEGER," +
			MESSAGE_COLUMNS[7] + " INTEGER DEFAULT 0, " +
			MESSAGE_COLUMNS[8] + " TEXT, " +
			MESSAGE_COLUMNS[9] + " TEXT, " +
			MESSAGE_COLUMNS[10] + " INTEGER DEFAULT 0, " +
			"PRIMARY KEY (" + MESSAGE_COLUMNS[0] + "))";
	private static final String CREATE_MESSAGES_INDEX = "CREATE INDEX messages_chat_id_index on " + 
			MESSAGES_TABLE_NAME + " (" + MESSAGES_COL_CHAT_ID + ")";
	private static final String CREATE_MESSAGES_TIMESTAMP_INDEX = "CREATE INDEX messages_timestamp_index on " + 
			MESSAGES_TABLE_NAME + " (" + MESSAGE_COLUMNS[1] + ")";
	
	/**
	 * lastMessageTimestamp defaults to 0, so a user row saved without a last message accepts the
	 * first message with a positive timestamp in saveMessage.
	 */
	private static final String CREATE_USERS_TABLE = "CREATE TABLE " + USERS_TABLE_NAME +
			"(" + USERS_COL_ID + " INTEGER NOT NULL," +										
			USERS_COL_NAME + " STRING," +
			USERS_COL_PIC + " STRING," +												
			USERS_COL_LAST_MESSAGE_ID + " INTEGER," +
			USERS_COL_LAST_MESSAGE_TIMESTAMP + " INTEGER DEFAULT 0," +
			"PRIMARY KEY (" + USERS_COL_ID + "))";
	private static final String CREATE_USERS_TIMESTAMP_INDEX = "CREATE INDEX users_timestamp_index on " + 
			USERS_TABLE_NAME + " (" + USERS_COL_LAST_MESSAGE_TIMESTAMP + ")";


	private final int initialValue = -1;
	/**
	 * Set back to initialValue by onCreate and by most writes.
	 */
	private int cacheStamp = initialValue;

	public BelranixDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) { 
		db.execSQL(CREATE_MESSAGES_TABLE);
		db.execSQL(CREATE_MESSAGES_INDEX);
		db.execSQL(CREATE_MESSAGES_TIMESTAMP_INDEX);
		db.execSQL(CREATE_USERS_TABLE);
		db.execSQL(CREATE_USERS_TIMESTAMP_INDEX);
		
		cacheStamp = initialValue;
	}

	public void saveUser(User user) {
		if (user != null) {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// replace deletes any row with the same userId and inserts a new one. Last-message
				// columns left out of the values come back null or 0, not the old values.
				db.replace(USERS_TABLE_NAME, null, userValues(user));
				cacheStamp = initialValue;
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is done: both tables are dropped and rebuilt by onCreate.
		if (db != null) {
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGES_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + USERS_TABLE_NAME);
			onCreate(db);
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db != null) {
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGES_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + USERS_TABLE_NAME);
			onCreate(db);
		}
	}

	public ContentValues messageValues(Message message, boolean updateOrderedFlag, long otherUserId) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_COLUMNS[0], message.getMessageId());
		values.put(MESSAGE_COLUMNS[1], message.getTimestamp());
		values.put(MESSAGE_COLUMNS[2], message.getFromUserId());
		values.put(MESSAGE_COLUMNS[3], message.getToUserId());
		values.put(MESSAGE_COLUMNS[4], message.getMessageType().toString());
		values.put(MESSAGE_COLUMNS[5], message.getMessage());
		values.put(MESSAGE_COLUMNS[6], message.getMessageAddedFrom());
		// Stored as "1" or "0". The INTEGER column keeps it as a number, and messageFromCursor
		// parses it and compares it with 1.
		values.put(MESSAGE_COLUMNS[7], message.isChatRequest() ? "1" : "0");
		values.put(MESSAGE_COLUMNS[8], message.getPictureUrl());
		values.put(MESSAGE_COLUMNS[9], message.getGiftUrl());
		values.put(MESSAGES_COL_CHAT_ID, otherUserId);
		if (updateOrderedFlag) {
			Log.v("skoutcache", "adding message " + message.getMessage() +" isOrdered: " + message.isOrdered());
			values.put(MESSAGE_COLUMNS[10], message.isOrdered() ? "1" : "0");
		}
		
		return values;
	}
	
	public ContentValues userValues(User user) {
		ContentValues values = new ContentValues();
		values.put(BelranixDatabaseHelper.USERS_COL_ID, user.getId());
		values.put(BelranixDatabaseHelper.USERS_COL_NAME, user.getFirstName());
		values.put(BelranixDatabaseHelper.USERS_COL_PIC, user.getPictureUrl());
		// Without a last message both last-message columns are left out of the values.
		if (user.getLastMessage() != null) {
			values.put(BelranixDatabaseHelper.USERS_COL_LAST_MESSAGE_ID, user.getLastMessage().getMessageId());
			values.put(BelranixDatabaseHelper.USERS_COL_LAST_MESSAGE_TIMESTAMP, user.getLastMessage().getTimestamp());
		}
		return values;
	}
	
	public void saveMessage(Message message) {
		if (message != null) {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// When this is false, messageOrdered is left out of the values, so an existing
				// row keeps its stored flag and a new row gets its DEFAULT 0.
				boolean updateOrderedFlag = message.isLastMessage() || message.isOrdered();
				long otherUserId = getOtherUserId(message);

				// replace message
				ContentValues messageRow = messageValues(message, updateOrderedFlag, otherUserId);
				// Update first, then insert only if no row matched. A replace would reset
				// messageOrdered to 0 when the flag is left out, but update keeps the stored
				// value.
				if (db.update(MESSAGES_TABLE_NAME, messageRow, MESSAGE_COLUMNS[0] + " = " + message.getMessageId(), null) == 0) {
					db.insert(MESSAGES_TABLE_NAME, null, messageRow);
				}

				// update user only if the user's timestamp is < message's timestamp
				String whereClause = USERS_COL_ID + " = " + otherUserId
						+ " AND " + USERS_COL_LAST_MESSAGE_TIMESTAMP + " < " + message.getTimestamp();
				ContentValues values = new ContentValues();
				values.put(BelranixDatabaseHelper.USERS_COL_LAST_MESSAGE_ID, message.getMessageId());
				values.put(BelranixDatabaseHelper.USERS_COL_LAST_MESSAGE_TIMESTAMP, message.getTimestamp());
				db.update(USERS_TABLE_NAME, values, whereClause, null);
				cacheStamp = initialValue;
			}
		}
	}
	
	private long getOtherUserId(Message message) {
		long otherUserId = 0;
		// Returns 0 while the current user id is 0, so such messages are stored with chatId 0.
		// With current user 7, a message from 7 to 12 and one from 12 to 7 both give 12.
		if (CurrentUser.getUserId() != 0) {
			if (message.getFromUserId() == CurrentUser.getUserId()) {
				otherUserId = message.getToUserId();
			} else {
				otherUserId = message.getFromUserId();
			}
		}
		return otherUserId;
	}
	
	/**
	 * This matches on sender or recipient, not on chatId. With startFromMessageId above 0, it
	 * returns the highest ids below it, for example the 20 ids below 500 for limit 20. Otherwise
	 * it returns the `limit` highest ids.
	 */
	public TreeSet<Message> queryMessages(long user_id, long startFromMessageId, int limit) { 
		String whereClause = "( " + MESSAGE_COLUMNS[2] + "=" + user_id + " OR " + MESSAGE_COLUMNS[3] + "=" + user_id + " )";
		String startWhereClause = "( " + MESSAGE_COLUMNS[0] + " < " + startFromMessageId + " )"; 
		// DESC with LIMIT only picks which rows are kept. The TreeSet then orders them by
		// Message's own comparison.
		String limitClause = " LIMIT " + limit;
		String query = "SELECT " + columnList("M",MESSAGE_COLUMNS) +
                " FROM " + MESSAGES_TABLE_NAME + " M WHERE " + whereClause +
                " ORDER BY " + MESSAGE_COLUMNS[0] + " DESC " + limitClause;
		
		if (startFromMessageId > 0) {
			// if a starting messageId is provided
			query = "SELECT " + columnList("M",MESSAGE_COLUMNS) +
					" FROM " + MESSAGES_TABLE_NAME + " M " +
					"WHERE " + whereClause + " AND " + startWhereClause + 
					"ORDER BY " + MESSAGE_COLUMNS[0] + " DESC " + limitClause;
		}
		
		return runMessageQuery(query);
				
	}

	/**
	 * Returns an empty set for a null or empty query or when the database can't be opened. Rows
	 * that compare equal as Messages collapse into one entry.
	 */
	public TreeSet<Message> runMessageQuery(String query) {
		TreeSet<Message> result = new TreeSet<Message>();
		if (query != null && query.length() > 0) {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				Cursor messagesCursor = db.rawQuery(query, null);
				if (messagesCursor.moveToFirst()) {
					do {
						HashMap<String, Object> map = messageFromCursor(messagesCursor, 0);
						result.add(new Message(map));
					} while (messagesCursor.moveToNext());
				}
				messagesCursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Reads every value as a string and parses it. A null messageID at the offset, such as a user
	 * row with no joined message, returns null instead of a map. The other numeric columns are
	 * parsed without a null check, so they must hold values.
	 */
	private HashMap<String, Object> messageFromCursor(Cursor messagesCursor, int columnOffset) {
		HashMap<String, Object> map = new HashMap<String, Object>();				
		String notNull = messagesCursor.getString(columnOffset + 0);
		if (notNull != null) {
			//convert back to types used by the generic map to normalize
			map.put(MESSAGE_COLUMNS[0], Long.parseLong(messagesCursor.getString(columnOffset + 0)));
			map.put(MESSAGE_COLUMNS[1], Long.parseLong(messagesCursor.getString(columnOffset + 1)));
			map.put(MESSAGE_COLUMNS[2], Long.parseLong(messagesCursor.getString(columnOffset + 2)));
			map.put(MESSAGE_COLUMNS[3], Long.parseLong(messagesCursor.getString(columnOffset + 3)));
			map.put(MESSAGE_COLUMNS[4], messagesCursor.getString(columnOffset + 4));
			map.put(MESSAGE_COLUMNS[5], messagesCursor.getString(columnOffset + 5));
			map.put(MESSAGE_COLUMNS[6], Integer.parseInt(messagesCursor.getString(columnOffset + 6)));
			map.put(MESSAGE_COLUMNS[7], Integer.parseInt(messagesCursor.getString(columnOffset + 7)) == 1);
			map.put(MESSAGE_COLUMNS[8], messagesCursor.getString(columnOffset + 8));
			map.put(MESSAGE_COLUMNS[9], messagesCursor.getString(columnOffset + 9));
			map.put(MESSAGE_COLUMNS[10], Integer.parseInt(messagesCursor.getString(columnOffset + 10)) == 1);
		} else {
			map = null;
		}

		return map;
	}

	private HashMap<String, Object> userFromCursor(Cursor usersCursor) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(USERS_COL_ID, Long.parseLong(usersCursor.getString(0)));
		String lastMessageIdString = usersCursor.getString(1);
		// A missing last-message id or timestamp becomes -1.
		map.put(USERS_COL_LAST_MESSAGE_ID, (lastMessageIdString != null)?Long.parseLong(lastMessageIdString): -1L);
		String lastMessageTimestampString = usersCursor.getString(2);
		map.put(USERS_COL_LAST_MESSAGE_TIMESTAMP, (lastMessageTimestampString != null)?Long.parseLong(lastMessageTimestampString): -1L);
		map.put(USERS_COL_NAME, usersCursor.getString(3));
		map.put(USERS_COL_PIC, usersCursor.getString(4));
		return map;
	}
	
	/**
	 * Matches on chatId, unlike queryMessages, with no limit or ordering in the SQL.
	 */
	public TreeSet<Message> loadChat(long user_id) {
		String query = "SELECT " + columnList("M",MESSAGE_COLUMNS) +
		" FROM " + MESSAGES_TABLE_NAME + " M WHERE " + MESSAGES_COL_CHAT_ID + "=" + user_id;
		return runMessageQuery(query);
	}

	public void deleteMessage(Message message) {
		if (message != null) {
			SQLiteDatabase db = getWritableDatabase();
						
			if (db != null) {
				// A row is removed only when its id, sender and recipient all match.
				db.delete(MESSAGES_TABLE_NAME, MESSAGE_COLUMNS[0] + " = ? AND " + MESSAGE_COLUMNS[2] + " = ? AND " + MESSAGE_COLUMNS[3] + " = ?", new String[] { String.valueOf(message.getMessageId()), String.valueOf(message.getFromUserId()), String.valueOf(message.getToUserId())});
				cacheStamp = initialValue;
			}
		}
	}

	public void deleteChat(long user_id) {
		SQLiteDatabase db = getWritableDatabase();

		if (db != null) {
			// Removes every message tagged with this chatId, then the user row itself.
			db.delete(MESSAGES_TABLE_NAME, MESSAGES_COL_CHAT_ID + " = ?", new String[] { String.valueOf(user_id) });
			cacheStamp = initialValue;
			db.delete(USERS_TABLE_NAME, USERS_COL_ID + " = ? ", new String[] { String.valueOf(user_id)});
		}
	}
	
	public void deleteDatabase(Context context) {
		// Deletes the database file through the Context. The helper object itself stays usable
		// afterwards.
		context.deleteDatabase(DATABASE_NAME);
		cacheStamp = initialValue;
	}	

	public TreeSet<BaseMessagesCache.ComparablePair<Message, Long>> getPendingMessages() {
		// Selects rows whose messageID is zero or negative and pairs each one with its recipient
		// id.
		TreeSet<Message> messages = runMessageQuery(
				"SELECT " + columnList("M", MESSAGE_COLUMNS) +
				" FROM " + MESSAGES_TABLE_NAME + " M WHERE " + MESSAGE_COLUMNS[0] + " <= 0 ");
		TreeSet<BaseMessagesCache.ComparablePair<Message, Long>> result = new TreeSet<BaseMessagesCache.ComparablePair<Message,Long>>();
		for (Message message : messages) {
			result.add(new BaseMessagesCache.ComparablePair<Message, Long>(message, message.getToUserId()));
		}
		return result;
	}
	
	
	// load all the users along with the last message
	public List<User> getAllUsers() {
		// The LEFT JOIN keeps users whose last message isn't stored. Their message columns come
		// back null, and messageFromCursor turns that into no last message.
		String query = "SELECT " + 
				columnList("U", USER_COLUMNS) + ", " +
				columnList("M", MESSAGE_COLUMNS) +
				" FROM " + USERS_TABLE_NAME + " U " +
				" LEFT JOIN " + MESSAGES_TABLE_NAME + " M " +
				"ON M." + MESSAGE_COLUMNS[0] + " = U." + USERS_COL_LAST_MESSAGE_ID;
		
		List<User> users = new ArrayList<User>();
		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			Cursor usersCursor = db.rawQuery(query, null);
			if (usersCursor.moveToFirst()) {
				do {
					users.add(userWithLastMessage(usersCursor));
				} while (usersCursor.moveToNext());
			}
			usersCursor.close();
		}
		
		return users;
	}
	
	private User userWithLastMessage(Cursor usersCursor) {
		HashMap<String, Object> map = userFromCursor(usersCursor);
		User user = new User(map);
		
		// Message columns start after the five user columns, as in the SELECT list.
		HashMap<String, Object> messageMap = messageFromCursor(usersCursor, USER_COLUMNS.length);
		if (messageMap != null) {
			user.setLastMessage(new Message(messageMap));
		}
		
		return user;
	}
	
	private String columnList(String prefix, String[] columns) {
		StringBuilder builder = new StringBuilder();
		for (String column : columns) {
			// ("M", {"a", "b"}) builds "M.a,M.b,", and the trailing comma is removed below. The
			// array must be non-empty, or deleteCharAt(-1) throws.
			builder.append(prefix).append(".").append(column).append(",");
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}
	
	/**
	 * Returns null when no row has this id or the database can't be opened.
	 */
	public User getUser(long user_id) {
		User user = null;
		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			String query = "SELECT " + 
					columnList("U", USER_COLUMNS) + ", " +
					columnList("M", MESSAGE_COLUMNS) +
					" FROM " + USERS_TABLE_NAME + " U " +
					" LEFT JOIN " + MESSAGES_TABLE_NAME + " M " +
					"ON M." + MESSAGE_COLUMNS[0] + " = U." + USERS_COL_LAST_MESSAGE_ID +
					" WHERE " + USERS_COL_ID + " = " + user_id;
			Cursor usersCursor = db.rawQuery(query, null);
			if (usersCursor != null && usersCursor.moveToFirst()) {
				user = userWithLastMessage(usersCursor);
			}
			if (usersCursor != null) {
				usersCursor.close();
			}
		}
		
		return user;
	}
	
	public void markMessageOrdered(long messageId) {
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			String whereClause = MESSAGE_COLUMNS[0] + " = " + messageId;
			ContentValues values = new ContentValues();
			values.put(MESSAGE_COLUMNS[10], "1");
			db.update(MESSAGES_TABLE_NAME, values, whereClause, null);
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getReadableDatabase();
		} catch (SQLException e) {
			
		}
		return db;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
		} catch (SQLException e) {
			
		}
		return db;
	}

}
