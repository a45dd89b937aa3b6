/*
 * Broadcast receiver that forwards each received intent to one ActionCallback, ignoring the intent
 * itself; with a null callback it does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {

    ActionCallback callback = null;

    public CallbackReceiver(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(callback != null) {
            callback.onAction();
        }
    }

}
