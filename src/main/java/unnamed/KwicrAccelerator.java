/*
 * Starts Kwicr acceleration with the key from the server config, when that config enables it and
 * neither the local flag nor the SDK reports acceleration already running.
 */
package unnamed;

import android.app.Application;

import com.kwicr.sdk.Kwicr;
import com.kwicr.sdk.KwicrStatusListener;

public class KwicrAccelerator {

    /**
     * Set to true only by the status listener once acceleration is reported, and never cleared
     * here, so later calls return early.
     */
    private static boolean accelerating = false;

    public static void startAcceleration(final Application app) {
        if (!accelerating && !Kwicr.isAccelerationServiceRunning()) {
            if (ServerConfigManager.getCurrentConfig().isKwicrEnabled()) {
                // The listener is registered before starting so that the first state change is
                // caught; failures only log the error code and message.
                Kwicr.setStatusListener(new KwicrStatusListener() {
                    @Override
                    public void onAccelerationStateChanged(boolean activationByApi, boolean isAccelerating, int errorCode, String errorMessage) {
                        if (isAccelerating) {
                            accelerating = true;
                            DebugLog.logVerbose("skoutkwicracceleration", "Kwicr is accelerating.");
                        } else {
                            DebugLog.logVerbose("skoutkwicracceleration", "Kwicr is not accelerating. Code " + errorCode + ": " + errorMessage);
                        }
                    }
                });
                Kwicr.startKwicrAcceleration(app, ServerConfigManager.getCurrentConfig().getKwicrKey());
            } else {
                DebugLog.logVerbose("skoutkwicracceleration", "Kwicr is disabled with server config.");
            }
        }
    }
}
