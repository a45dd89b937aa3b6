package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * The footer part of a screen, added with the screen's other extensions. Nothing reads from it;
 * it only takes the activity callbacks.
 */
public class FooterComponent extends EmptyFeature {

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
