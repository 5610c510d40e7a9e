/*
 * Wraps one private SharedPreferences file, pref_pms, in typed getters and setters. Each getter
 * returns a fixed fallback (false, -1, -1L, empty string, or the caller's default) when the key is
 * absent or the read throws. Each setter commits at once through one shared editor.
 */
package com.drataro.sdk.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.drataro.sdk.IPMSConsts;

public class Prefs implements IPMSConsts {

	private SharedPreferences prefs;
	private SharedPreferences.Editor edit;

	@SuppressLint("CommitPrefEdits")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Prefs(Context context) {
		prefs = context.getSharedPreferences("pref_pms",
		Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

		// Every put method reuses this single editor, so each commit writes whatever changes it
		// holds at that moment.
		edit = prefs.edit();
	}

	public Boolean getBoolean(String key) {
		Boolean value = false;

		try {
			value = prefs.getBoolean(key, false);
		} catch (Exception e) {
			CLog.e( e.toString());
		}

		return value;
	}

	public int getInt(String key) {
		// Here -1 is both the missing-key result and the failure result, so a stored -1 looks the
		// same as neither; getInt(key, def) picks another fallback.
		int value = -1;

		try {
			value = prefs.getInt(key, -1);
		} catch (Exception e) {
			CLog.e( e.toString());
		}

		return value;
	}

	public Long getLong(String key) {
		Long value = -1L;

		try {
			value = prefs.getLong(key, -1L);
		} catch (Exception e) {
			CLog.e( e.toString());
		}

		return value;
	}

	public String getString(String key) {
		String value = "";

		try {
			value = prefs.getString(key, "");
		} catch (Exception e) {
			CLog.e( e.toString());
		}

		return value;
	}

	public void putBoolean(String key, boolean value) {
		try {
			edit.putBoolean(key, value);
		}catch (Exception e){
			CLog.e( e.toString());
		}
		// The commit runs even if the put threw, so any change already pending on the shared
		// editor is still written.
		edit.commit();
	}

	public void putInt(String key, int value) {
		try {
			edit.putInt(key, value);
		}catch (Exception e){
			CLog.e( e.toString());
		}
		edit.commit();
	}

	public void putLong(String key, long value) {
		try {
			edit.putLong(key, value);
		}catch (Exception e){
			CLog.e( e.toString());
		}
		edit.commit();
	}

	public void putString(String key, String value) {
		try {
			edit.putString(key, value);
		}catch (Exception e){
			CLog.e( e.toString());
		}
		edit.commit();
	}

	public int getInt(String key, int def) {
		int value = def;

		try {
			value = prefs.getInt(key, def);
		} catch (Exception e) {
			CLog.e( e.toString());
		}

		return value;
	}
}
