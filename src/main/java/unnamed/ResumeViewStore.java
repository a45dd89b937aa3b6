package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belranix.android.utils.ResumeView;

/**
 * Remembers the main screen the user last had open (meet people, buzz, chats, shake to chat), in
 * the "RESUME_VIEW_PREFS" preferences.
 */
public class ResumeViewStore {

    private static ResumeViewStore instance;

    private final SharedPreferences prefs;

    private ResumeViewStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("RESUME_VIEW_PREFS", Context.MODE_PRIVATE);
    }

    public static ResumeViewStore getInstance(Context context) {
        if (instance == null) {
            instance = new ResumeViewStore(context);
        }
        return instance;
    }

    public void setResumeView(ResumeView view) {
        prefs.edit().putString("resume_view", view.name()).apply();
    }

    /**
     * Forgets the screen, so the next session starts at ResumeView.DEFAULT.
     */
    public void clear() {
        prefs.edit().remove("resume_view").apply();
    }
}
