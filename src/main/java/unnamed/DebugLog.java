/*
 * Routes app logging to Android's Log, gating nearly every call on isTagLoggable so output depends
 * on the tag and on test mode. The short aliases (log, v, e, debug, info, warn, error) forward to
 * the core methods, and verbose messages longer than 2000 characters are split by
 * logVerboseChunked. logException has its own switch, debugEnabled. A small profiling timer keeps
 * start times per key in a shared map and reports elapsed seconds under the "skoutspeedprofiling"
 * tag, but only while profilingEnabled is true.
 */
package unnamed;

import android.util.Log;

import com.belranix.android.BaseConstants;

import java.util.HashMap;

public class DebugLog {
	
	/**
	 * Compile-time false, so startProfiling and endProfilingWithLabel do nothing unless this is
	 * changed.
	 */
	public static final boolean profilingEnabled = false;
	
	public static void logDebug(String TAG_STRING, String message) {
		if ( ! isTagLoggable(TAG_STRING)) return;

		Log.d(TAG_STRING == null ? "skouterror" : TAG_STRING, message);
	}

	public static void logVerbose(String TAG_STRING, String message) {
		if ( ! isTagLoggable(TAG_STRING)) return;

		// A message of exactly 2000 characters goes out in one call; only longer ones are chunked.
		if (message != null && message.length() > 2000) {
			logVerboseChunked(TAG_STRING, message);
		} else {
			Log.v(TAG_STRING, message);
		}
	}

	/**
	 * Does the tag has permissions to be logged?
	 *
	 * @param TAG_STRING
	 *            the tag of the log.
	 * @return true if it can be logged, false otherwise.
	 */
	private static boolean isTagLoggable(String TAG_STRING) {
		// A null tag gives false, "skoutref" gives true, and any other tag gives the test-mode
		// value, since the long list branch leaves ret unchanged just like an unmatched tag.
		boolean ret = BaseConstants.isTestMode();

		if (TAG_STRING == null) {
			ret = false;
		} else if (TAG_STRING == "skoutsoap" || TAG_STRING == "belranix_longpolling"

		|| TAG_STRING == "skoutfindflirts" || TAG_STRING == "skouterror" || TAG_STRING == "belranixBackgroundChatService" || TAG_STRING == "skoutlogin" || TAG_STRING == "skoutcommon" || TAG_STRING == "skoutpush" || TAG_STRING.equals("skoutreg") || TAG_STRING.equals("skoutspeedprofiling")
				|| TAG_STRING.equals("skoutcache")) {

			// these tags are logged only in test mode

		} else if (TAG_STRING.equals("skoutref")) {
			// TAGS THAT WE ALWAYS WANT TO SHOW

			ret = true;

		}
		return ret;
	}

	/**
	 * Nothing here sets it, so it starts false and logException logs nothing until a caller sets
	 * it.
	 */
	public static boolean debugEnabled;

	public static void logException(String TAG_STRING, Throwable e) {
		if (!debugEnabled)
			return;

		// This fallback path logs without consulting isTagLoggable, so it can print even outside
		// test mode once debugEnabled is on.
		if (TAG_STRING == null || e == null || e.getMessage() == null) {
			Log.d(TAG_STRING, e != null ? e.toString() : "unknown exception");
			if (e != null) {
				e.printStackTrace();
			}

			return;
		}

		if (!isTagLoggable(TAG_STRING))
			return;

		e.printStackTrace();
		Log.e(TAG_STRING, "exc: " + e.toString());		
		Log.e(TAG_STRING, e.getMessage(), e);
	}

	// logs long messages in chunks of at most 2000 characters
	 public static void logVerboseChunked(String TAG_STRING, final String msg) {
		if (msg == null) {
			return;
		}
		String mutableMsg = msg;
		// Example: 4500 characters log as 2000, 2000 and 500; an empty string logs nothing.
		while (mutableMsg.length() > 0) {
			int maxLogSize = 2000;
			int chunkSize = Math.min(maxLogSize, mutableMsg.length());
			Log.v(TAG_STRING, mutableMsg.substring(0, chunkSize));
			// The last chunk ends the method here instead of cutting the string down to empty.
			if (mutableMsg.length() <= chunkSize) {
				return;
			}

			mutableMsg = mutableMsg.substring(chunkSize, mutableMsg.length());
		}
	}

	public static void logBelranixError(String TAG_STRING, String message) {
		if ( ! isTagLoggable(TAG_STRING)) return;

		Log.e(TAG_STRING == null ? "skouterror" : TAG_STRING, message);
	}
	
	public static void logError(String TAG_STRING, String message, Throwable t) {
		if ( ! isTagLoggable(TAG_STRING)) return;

		if (t != null) {
			Log.e(TAG_STRING, message, t);
		} else {
			Log.e(TAG_STRING, message);
		}
	}	
	
	/**
	 * Lets callers skip building a message that would not be logged. Follows test mode as read when
	 * this class loads.
	 */
	public static boolean logAllowed = BaseConstants.isTestMode();

	public static void logError(String TAG_STRING, String message) {
		logError(TAG_STRING, message, null);
	}

	public static void log(String TAG_STRING, String message) {
		logVerbose(TAG_STRING, message);
	}

	public static void log(String TAG_STRING, String message, Throwable t) {
		logError(TAG_STRING, message, t);
	}

	public static void v(String TAG_STRING, String message) {
		logVerbose(TAG_STRING, message);
	}

	public static void e(String TAG_STRING, String message, Throwable t) {
		logError(TAG_STRING, message, t);
	}

	public static void debug(String TAG_STRING, String message) {
		logDebug(TAG_STRING, message);
	}

	public static void info(String TAG_STRING, String message) {
		if ( ! isTagLoggable(TAG_STRING)) return;

		Log.i(TAG_STRING, message);
	}

	public static void warn(String TAG_STRING, String message) {
		if ( ! isTagLoggable(TAG_STRING)) return;

		Log.w(TAG_STRING, message);
	}

	public static void error(String TAG_STRING, String message) {
		logBelranixError(TAG_STRING, message);
	}

	private static HashMap<String, Long> profileStartTimes = null;
	
	private static HashMap<String, Long> getProfileStartTimes() {
		if (profileStartTimes == null)
			profileStartTimes = new HashMap<String, Long>();
		
		return profileStartTimes;
	}
	
	public static void startProfiling(String key) {
		if (profilingEnabled) {
			getProfileStartTimes().put(key, System.currentTimeMillis());
		}
	}

	public static void endProfilingWithLabel(String key, String label) {
		if (profilingEnabled) {
			if (getProfileStartTimes().get(key) != null) {
				long time = System.currentTimeMillis() - getProfileStartTimes().get(key);
				// Elapsed milliseconds print as seconds with three decimals, e.g. 1234 ms gives
				// "1.234" and 5 ms gives "0.005".
				logVerbose("skoutspeedprofiling", key + "; " + label + ": time: " + time/1000 + "."+ String.format("%03d", time%1000));
				// Removing the key means a second end call for it logs "NO KEY"; starting the same
				// key again overwrites its earlier start time.
				getProfileStartTimes().remove(key);
			} else {
				logVerbose("skoutspeedprofiling", "NO KEY " + key);
			}
		}
	}

	public static void endProfiling(String key) {
		endProfilingWithLabel(key, "");
	}
}
