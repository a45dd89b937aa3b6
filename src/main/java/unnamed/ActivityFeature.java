/*
 * Declares the callbacks a host activity forwards to a pluggable feature: lifecycle,
 * configuration, options menu, activity result, dialogs, new intents, keys, back, focus and state
 * saving. Most calls pass the host Context. CompoundFeature sends each call to several features in
 * turn, and EmptyFeature gives default answers for the non-lifecycle calls.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public interface ActivityFeature {

    public void onCreate(Context context, Bundle savedInstanceState);

    public void onStart(Context context);
    public void onResume(Context context);
    public void onPause(Context context);
    public void onStop(Context context);
    public void onDestroy(Context context);
    public void onConfigurationChanged(Configuration newConfig, Context context);
    /**
     * Boolean results mean the call was handled; CompoundFeature stops asking later listeners once
     * one returns true.
     */
    public boolean onCreateOptionsMenu(Menu menu);
    public boolean onPrepareOptionsMenu(Menu menu);
    public boolean onOptionsItemSelected(MenuItem item);
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent, Context context);
    /**
     * Returning null means this feature has no dialog for the id, so the next listener is asked.
     */
    public Dialog onCreateDialog(int id, Context context);
    public void onPrepareDialog(int id, Dialog dialog, Context context);
    public void onNewIntent(Intent intent, Context context);
    public boolean onKeyDown(int keyCode, KeyEvent event, Context context);
    public boolean onBackPressed(Context context);
    public void onWindowFocusChanged(boolean hasFocus, Context context);
    public void onSaveInstanceState(Context context, Bundle outState);


}
