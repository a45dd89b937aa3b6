/*
 * Combines several ActivityFeature objects into one feature that the host can drive as one. Void
 * callbacks reach every listener. Boolean callbacks go to listeners until one returns true, and
 * onCreateDialog returns the first non-null dialog. onCreate stores the host as viewHost before
 * any listener runs. findFirstMatch lets callers pick out a banner-ad listener from the list.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Fans every ActivityFeature callback out to the registered listeners, in the order they were added.
 */
public abstract class CompoundFeature extends FeatureBase implements ActivityFeature {

    /**
     * List order is dispatch order; a feature added twice is called twice.
     */
    private List<ActivityFeature> listeners =  new ArrayList<ActivityFeature>();

    /**
     * A listener added after a callback has been dispatched does not get that earlier call, so
     * listeners meant to see onCreate must be added before it.
     */
    public void addListener(ActivityFeature f){
        listeners.add(f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        for (ActivityFeature f : listeners){
            f.onActivityResult(requestCode, resultCode, data, context);
        }
    }

    @Override
    public void onStart(Context context) {
        DebugLog.logVerbose("skoutcreep", "compound feature: onStart");
        for (ActivityFeature f : listeners){
            f.onStart(context);
        }
    }

    @Override
    public void onStop(Context context) {
        for (ActivityFeature f : listeners){
            f.onStop(context);
        }
    }

    @Override
    public void onResume(Context context) {
        for (ActivityFeature f : listeners){
            f.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        for (ActivityFeature f : listeners){
            f.onPause(context);
        }
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // Set before dispatch so listeners can see the host. Throws ClassCastException when the
        // context is not a FeatureActivity.
        viewHost = (FeatureActivity)context;
        for (ActivityFeature f : listeners){
            f.onCreate(context, savedInstanceState);
        }
    }

    @Override
    public void onDestroy(Context context) {
        for (ActivityFeature f : listeners){
            f.onDestroy(context);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {
        for (ActivityFeature f : listeners){
            f.onWindowFocusChanged(hasFocus, context);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, Context context) {
        for (ActivityFeature f : listeners){
            f.onConfigurationChanged(newConfig, context);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean b = false;
        for (ActivityFeature f : listeners){
            // Because || short-circuits, listeners after the first to return true are never
            // called; with [A, B] and A returning true, B is skipped.
            b = b || f.onCreateOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean b = false;
        for (ActivityFeature f : listeners){
            b = b || f.onPrepareOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        for (ActivityFeature f : listeners){
            // Same short-circuit: the first listener to handle the item ends dispatch, and its
            // true is returned.
            b = b || f.onOptionsItemSelected(item);
        }
        return b;

    }

    @Override
    public Dialog onCreateDialog(int id, Context context) {
        for (ActivityFeature f : listeners){
            Dialog d = f.onCreateDialog(id, context);
            // Later listeners are not asked once one returns a dialog; null means no listener had
            // one for this id.
            if (d != null) return d;
        }
        return null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Context context) {
        for (ActivityFeature f : listeners){
            // Every listener gets the same dialog, whichever listener created it.
            f.onPrepareDialog(id,dialog, context);
        }
    }

    @Override
    public void onNewIntent(Intent intent, Context context) {
        for (ActivityFeature f : listeners){
            f.onNewIntent(intent, context);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, Context context) {
        boolean b = false;
        for (ActivityFeature f : listeners){
            // The first listener that consumes the key stops dispatch and makes the result true.
            b = b || f.onKeyDown(keyCode, event, context);
        }
        return b;

    }

    @Override
    public boolean onBackPressed(Context context) {
        boolean b = false;
        for (ActivityFeature f : listeners){
            // True when some listener handled the back press; listeners after it are not called.
            b = b || f.onBackPressed(context);
        }
        return b;

    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        for (ActivityFeature f : listeners){
            f.onSaveInstanceState(context, outState);
        }
    }

    /**
     * Returns the first listener that is a BannerAdFeature, in addition order, or null when none
     * is.
     */
    public BannerAdFeature findFirstMatch(){
        for (ActivityFeature f : listeners){
            if (f instanceof BannerAdFeature){
                return (BannerAdFeature)f;
            }
        }
        return null;
    }

}
