/*
 * Keeps a trial start time in memory and in SharedPreferences, and reports whether now is still
 * within the nag period from the server config. A start time of 0 means unset, so getStartTime
 * reloads it from preferences. If nothing is stored the period counts from 0. Writes are skipped
 * when AppController has no context.
 */
package unnamed;

import android.content.SharedPreferences;

public class NagTimer {
	private static long startTime = 0;
	private static String PREFS_NAME = "belranix_nags_prefs";
	private static String KEY_START_TIME = "start_time";
	
	public static boolean isWithinTrial() {
		// The period is multiplied by 1000L in long arithmetic. A start of t with a 3600-second
		// period is within the trial until t + 3,600,000 ms.
		return (getStartTime() + ServerConfigManager.getCurrentConfig().getNagPeriodSeconds() * 1000L > System.currentTimeMillis());
	}
	
	public static void startNagTimer() {
		setStartTime(System.currentTimeMillis());
	}
	
	public static void setStartTime(long startTime) {
		NagTimer.startTime = startTime;
		saveStartTime(startTime);
	}
	
	public static void clearStartTime() {
		startTime = 0;
		clearPrefs();
	}
	
	private static long getStartTime() {
		if (startTime == 0) {
			startTime = loadStartTime();
		}
		return startTime;
	}
	
	private static void saveStartTime(long start) {
		if (AppController.getCtx() != null) {
			SharedPreferences settings = AppController.getCtx().getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(KEY_START_TIME, start);
			editor.apply();
		}
	}
	
	private static long loadStartTime() {
		long startTime = 0;
		if (AppController.getCtx() != null) {
			SharedPreferences settings = AppController.getCtx().getSharedPreferences(PREFS_NAME, 0);
			startTime = settings.getLong(KEY_START_TIME, 0);
		}
		return startTime;
	}
	
	private static void clearPrefs() {
		if (AppController.getCtx() != null) {
			SharedPreferences settings = AppController.getCtx().getSharedPreferences(PREFS_NAME, 0);
			// clear() removes every key in this preferences file, not only the start time.
			SharedPreferences.Editor editor = settings.edit().clear();
			editor.apply();
		}
	}
}
