/*
 * Maps a settings group's type code to its preference XML, and fills in the theme choices for the
 * user interface group. These are the same codes MainPrefs puts in its intents.
 */
package com.taldeno.ui.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.taldeno.R;
import com.taldeno.utils.ThemeManager;

import java.util.List;

/**
 * The settings groups: 20 network, 40 calls, 60 user interface, and media for any other type.
 */
public final class PrefsHelper {
	private PrefsHelper() {
	}

	public static int getLayoutForType(int type) {
		switch (type) {
		case 20:
			return R.xml.prefs_network;
		case 40:
			return R.xml.prefs_calls;
		case 60:
			return R.xml.prefs_ui;
		// Any code without a case of its own falls to the media layout.
		default:
			return R.xml.prefs_media;
		}
	}

	/**
	 * The user interface group offers the installed theme packages, after the app's own look.
	 */
	public static void initPreferencesForType(Context context, PreferenceActivity activity, int type) {
		if (type != 60) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		// Every activity answering the theme action counts as one theme. With none installed, the
		// arrays hold only the default entry.
		List<ResolveInfo> themes = pm.queryIntentActivities(new Intent(ThemeManager.ACTION_THEME), 0);
		CharSequence[] names = new CharSequence[themes.size() + 1];
		CharSequence[] packages = new CharSequence[themes.size() + 1];
		names[0] = context.getString(R.string.default_theme);
		// Index 0 pairs the default label with a zero-length package, which
		// ThemeManager.getInstance treats as no theme.
		packages[0] = "";
		for (int i = 0; i < themes.size(); i++) {
			names[i + 1] = themes.get(i).loadLabel(pm);
			packages[i + 1] = themes.get(i).activityInfo.packageName;
		}
		// The cast needs the UI layout to declare selected_theme as a ListPreference. Entries and
		// values stay index-aligned: the theme at query position i sits at i+1.
		ListPreference theme = (ListPreference) activity.findPreference("selected_theme");
		theme.setEntries(names);
		theme.setEntryValues(packages);
	}
}
