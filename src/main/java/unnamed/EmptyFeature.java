/*
 * Supplies do-nothing defaults for every non-lifecycle ActivityFeature callback, so a subclass has
 * to implement only the lifecycle and focus methods. Boolean methods return false and
 * onCreateDialog returns null, which inside CompoundFeature means "not handled" and lets dispatch
 * move on to the next listener.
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

public abstract class EmptyFeature extends FeatureBase implements ActivityFeature {

    @Override
    public void onConfigurationChanged(Configuration newConfig, Context context) {
    }

    /**
     * Returning false here lets CompoundFeature keep asking later listeners.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent, Context context) {
    }

    @Override
    public Dialog onCreateDialog(int id, Context context) {
        return null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Context context) {
    }

    @Override
    public void onNewIntent(Intent intent, Context context) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, Context context) {
        return false;
    }

    /**
     * False leaves the back press to later listeners or to the host.
     */
    @Override
    public boolean onBackPressed(Context context) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
    }

}
