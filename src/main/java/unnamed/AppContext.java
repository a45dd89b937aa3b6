/*
 * Gives code that has no Context of its own the app-wide Context, through one static field.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * Holds the running Application, set first thing in AppController.onCreate.
 */
public class AppContext {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before setApplication has stored the Application.
        return application.getApplicationContext();
    }
}
