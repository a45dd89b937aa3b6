/*
 * Creates a ConnectivityReceiver in onCreate with the given listener, registers it on every resume
 * and unregisters it on every pause, so the listener is attached only from resume to pause.
 * onCreate must run before onResume, or networkMonitor is still null.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class NetworkMonitorFeature extends EmptyFeature implements ActivityFeature {
    
    private ConnectivityReceiver networkMonitor;
    private ConnectivityReceiver.ConnectivityListener monitorCallback;
    
    public NetworkMonitorFeature(ConnectivityReceiver.ConnectivityListener callback) {
        monitorCallback = callback;
    }
    
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The receiver is made once for each created screen and reused across resume and pause
        // cycles.
        networkMonitor = new ConnectivityReceiver(monitorCallback, context);
    }
    
    @Override
    public void onStart(Context context) {}
    @Override
    public void onStop(Context context) {}
    
    @Override
    public void onResume(Context context) {
        // Paired with unregister in onPause.
        networkMonitor.register();
    }
    
    @Override
    public void onPause(Context context) {
        networkMonitor.unregister();
    }
    
    @Override
    public void onDestroy(Context context) {}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {}
    
}
