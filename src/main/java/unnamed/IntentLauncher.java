/*
 * Declares one callback for launching an Intent with a request code.
 */
package unnamed;

import android.content.Intent;

public interface IntentLauncher {
    void launchIntent(Intent intent, int requestCode);
}
