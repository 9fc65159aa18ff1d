/*
 * Base for settings screens. Subclasses give the XML layout and register keys in
 * addPreferenceKeys, and onCreate then inflates the layout, collects the keys and fills their
 * summaries, in that order. While the activity is resumed, it listens to the default shared
 * preferences and refreshes the summary of any registered key that changes.
 */
package com.taldeno.ui.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen built from getPreferenceLayout(). A key added with addPreferenceKey shows its
 * value as its summary, kept up to date while the screen is shown.
 */
public abstract class BasePrefsActivity extends SherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Keys whose summary mirrors their stored string value.
	 */
	private final List<String> summaryKeys = new ArrayList<String>();

	protected abstract int getPreferenceLayout();

	protected abstract void addPreferenceKeys();

	protected void addPreferenceKey(String key) {
		summaryKeys.add(key);
	}

	protected void initPreferences() {
		for (String key : summaryKeys) {
			updateSummary(key);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must exist before initPreferences runs, or findPreference returns null and
		// updateSummary skips every key.
		addPreferencesFromResource(getPreferenceLayout());
		addPreferenceKeys();
		initPreferences();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		// Changes made while the screen is paused are not reported, and onResume does not refresh
		// summaries.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (summaryKeys.contains(key)) {
			updateSummary(key);
		}
	}

	private void updateSummary(String key) {
		Preference preference = findPreference(key);
		if (preference != null) {
			// An unset key shows an empty summary. A key stored as a non-string type makes
			// getString throw ClassCastException.
			preference.setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString(key, ""));
		}
	}
}
