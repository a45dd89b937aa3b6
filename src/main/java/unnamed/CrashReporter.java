/*
 * Sets up Fabric with Crashlytics once per process and forwards logs, custom keys and exceptions
 * to Crashlytics through static helpers. init chooses the kits: Crashlytics always, with its core
 * disabled under Robolectric, plus the NDK kit when the server config enables it. When Fabric
 * reports success, initCallback may start an ANR watchdog, whose listener reports ANR errors back
 * through log and logException. The server config must be readable before init runs.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.mopub.common.MopubErrorReporter;
import com.belranix.android.BaseConstants;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.InitializationCallback;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class encapsulating the integration with Fabric.
 */
public class CrashReporter
{
	private static final String TAG = CrashReporter.class.getSimpleName();

	/**
	 * Reports only while Fabric is initialized and a Crashlytics instance exists; otherwise the
	 * ANR is dropped.
	 */
	private static final ANRWatchDog.ANRListener anrListener = new ANRWatchDog.ANRListener()
        {
            @Override
            public void onAppNotResponding(ANRError error)
            {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null)
                {
                    CrashReporter.log("ANRWatchdog reported onAppNotResponding");
                    CrashReporter.logException(error);
                }
            }
        };

	private static final InitializationCallback<Fabric> initCallback = new InitializationCallback()
        {

            @Override
            public void success(Object o)
            {
				startAnrWatchdog((Fabric) o);
            }

			// Starts only when the server config enables it and outside Robolectric; the watchdog
			// is set to report the main thread only.
			public void startAnrWatchdog(Fabric fabric)
			{
				if (ServerConfigManager.getCurrentConfig().isAnrWatchdogEnabled() && !BaseConstants.isRobolectric)
                {
                    new ANRWatchDog()
                            .setReportMainThreadOnly()
                            .setANRListener(anrListener)
                            .start();
                }
			}

			@Override
            public void failure(Exception e)
            {
                DebugLog.logError(TAG, "Failed initializing Fabric", e);
            }
        };

	public static void logException(Throwable e)
	{
		Crashlytics.logException(e);
	}

	public static void init(Context context)
	{
		// do initialization once and only once
		if (!Fabric.isInitialized())
        {
        	Fabric.Builder builder = new Fabric.Builder(context)
        			.debuggable(BaseConstants.testMode)
        			.initializationCallback(initCallback);

			List<Kit> fabricKits = new ArrayList<>();

        	CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(BaseConstants.isRobolectric).build();
        	Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder().core(core);
			fabricKits.add(crashlyticsBuilder.build());

			// Any failure creating the NDK kit, including a native library that won't load, is
			// caught so Crashlytics still starts without it. The error is logged only in test
			// mode.
			if (ServerConfigManager.getCurrentConfig()
					.isNdkEnabled() && !BaseConstants.isRobolectric)
			{
				try
				{
					fabricKits.add(new CrashlyticsNdk());
				} catch (UnsatisfiedLinkError e)
				{
					if (BaseConstants.testMode)
					{
						DebugLog.logError(TAG, "Unable to load Crashlytics NDK native library", e);
					}
				} catch (Throwable e)
				{
					if (BaseConstants.testMode)
					{
						DebugLog.logError(TAG, "Unable to initialize Crashlytics NDK", e);
					}
				}
			}

			// The kits are handed over as an array, and the builder's callback fires once Fabric
			// finishes initializing.
			Fabric.with(builder.kits(fabricKits.toArray(new Kit[fabricKits.size()]))
					.build());

        }
	}

	public static void log(String s)
	{
		Crashlytics.log(s);
	}

	public static void setCustomKey(String key, String value)
	{
		Crashlytics.setString(key, value);
	}

	/**
	 * Lets the MoPub error reporter write its messages into the Crashlytics log.
	 */
	public static class MopubCrashReporter implements MopubErrorReporter.Reporter {

		@Override
		public void reportError(String s) {
			CrashReporter.log(s);
		}
	}
}
