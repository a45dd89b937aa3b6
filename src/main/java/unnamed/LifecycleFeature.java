package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Takes the activity callbacks of a main tab screen for that screen. Nothing reads from it.
 */
public class LifecycleFeature extends EmptyFeature {

    public LifecycleFeature() {
    }

    public LifecycleFeature(FeatureActivity host) {
        this.viewHost = host;
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {}
    @Override
    public void onStart(Context context) {}
    @Override
    public void onResume(Context context) {}
    @Override
    public void onPause(Context context) {}
    @Override
    public void onStop(Context context) {}
    @Override
    public void onDestroy(Context context) {}
    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {}

}
