/*
 * Creates the SQLite file holding the favorites-prompt table at schema version 5. Any upgrade
 * drops the table and recreates it empty, so stored prompt counts are lost whenever the version
 * rises. A failed create is only logged.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoritePromptDbHelper extends SQLiteOpenHelper{

    public FavoritePromptDbHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade on existing databases, which
        // wipes the table.
        super(context, "belranix.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            db.execSQL("create table add_tofavorites_prompts ("
                    + "COLUMN_CURRENT_USER_ID integer not null, "
                    + "COLUMN_OTHER_USER_ID integer not null, "
                    + "MESSAGES_SENT_FOR_DAY_COUNT integer not null, "
                    + "MESSAGES_RECEIVED_FOR_DAY_COUNT integer not null, "
                    + "FIRST_MESSAGE_FOR_DAY_TIMESTAMP integer not null, "
                    + "LAST_PROMPT_TIMESTAMP integer not null, "
                    + "PROMPTS_TOTAL_FOR_CONVERSATION integer not null);");
        }

        catch(SQLException e){
            DebugLog.logException("belranix_fav_prompt_db", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS add_tofavorites_prompts");
        onCreate(db);
    }
}
