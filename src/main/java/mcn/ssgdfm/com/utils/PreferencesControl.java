/*
 * Static helpers that read and write string and boolean values through the
 * SharedPreferencesControl singleton, which holds the encrypted store.
 */
package mcn.ssgdfm.com.utils;

import android.content.Context;

/**
 * Static access to the app's encrypted preferences, kept by SharedPreferencesControl.
 */
public class PreferencesControl {

	private static SharedPreferencesControl store(Context context) {
		// init runs on every call with the application context, not the caller's, and its return
		// value is the store used, so callers need no separate setup step.
		return SharedPreferencesControl.shared().init(context.getApplicationContext());
	}

	/** Returns "" when the key is absent. */
	public static String getStringValue(Context context, String key) {
		return store(context).getPreferences(key);
	}

	public static String getStringValue(Context context, String key, String defaultValue) {
		return store(context).getPreferences(key, defaultValue);
	}

	public static void saveStringValue(Context context, String key, String value) {
		store(context).savePreferences(key, value);
	}

	public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
		return store(context).getPreferences(key, defaultValue);
	}

	public static void saveBooleanValue(Context context, String key, boolean value) {
		store(context).savePreferences(key, value);
	}
}
