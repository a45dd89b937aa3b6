package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class IntentExtras {
	
	/**
	 * check if intent contains the given extra
	 */
	private static boolean hasExtra(String key, Intent intent) {
		// True only with a non-null intent and extras bundle, so callers may dereference
		// getExtras() after a true result.
		return intent != null && intent.getExtras() != null && intent.hasExtra(key);
	}

	/**
	 * Wrapper that gets a boolean intent param but assumes false if param wasn't found
	 */
	public static boolean getBooleanExtra(String key, Intent intent) {
		// A null intent, missing extras, or an absent key all give false. Bundle.getBoolean also
		// returns false for a value of another type.
		boolean value = false;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				value = bundle.getBoolean(key);
			}
		}
		return value;
	}
	
	/**
	 * Wrapper that gets a string intent param, avoiding exceptions 
	 */
	public static String getStringExtra(String key, Intent intent) {
		String value = null;
		if (hasExtra(key, intent)) {
			// Any exception while reading the bundle is swallowed and gives null.
			try {
				value = intent.getExtras().getString(key);
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * returns a parcelable extra, or null if there is none
	 */
	public static Parcelable getParcelableExtra(String extraName, Intent intent) {
		if (intent != null && !StringUtils.isEmpty(extraName)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Parcelable extra = bundle.getParcelable(extraName); 
				if (extra != null) {
					return extra;
				}
			}
			
		}
		return null;
	}
	
	
	
	public static void removeExtra(String key, Intent intent){
		// A null intent throws inside the try and is ignored. Exceptions never leave this method.
		try {
			intent.removeExtra(key);
		} catch (Exception e) {
		}
	}
}
