/*
 * Thin wrapper over the default shared preferences for boolean flags.
 */
package com.taldeno.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Boolean settings of the app, kept in the default shared preferences; a key never set reads as
 * false.
 */
public class AccountSettings {
	private final SharedPreferences prefs;

	public AccountSettings(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public Boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is stored by the time putBoolean returns, and
		// the calling thread blocks meanwhile.
		prefs.edit().putBoolean(key, value).commit();
	}
}
