/*
 * Lists the four settings groups. Each row carries an intent that opens PrefsLoaderActivity with
 * the group's type code, and a tap starts that intent.
 */
package com.taldeno.ui.prefs.cupcake;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.taldeno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings groups; each opens in PrefsLoaderActivity with its "preference_type".
 */
public class MainPrefs extends SherlockListActivity {
	/**
	 * Kept so onListItemClick can map a row position back to its entry's intent.
	 */
	PrefsAdapter adapter;

	private Intent groupIntent(int type) {
		// The extra carries the group code that the loader receives.
		return new Intent(this, PrefsLoaderActivity.class).putExtra("preference_type", type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<PreferenceEntry> entries = new ArrayList<PreferenceEntry>();
		entries.add(new PreferenceEntry(this, R.string.prefs_network, R.string.prefs_network_desc,
				android.R.drawable.ic_menu_share, groupIntent(20)));
		entries.add(new PreferenceEntry(this, R.string.prefs_calls, R.string.prefs_calls_desc,
				android.R.drawable.ic_menu_call, groupIntent(40)));
		// Media uses 0, which PrefsHelper.getLayoutForType has no case for; its default branch
		// returns the media layout.
		entries.add(new PreferenceEntry(this, R.string.prefs_media, R.string.prefs_media_desc,
				android.R.drawable.ic_lock_silent_mode_off, groupIntent(0)));
		entries.add(new PreferenceEntry(this, R.string.prefs_ui, R.string.prefs_ui_desc,
				android.R.drawable.ic_menu_view, groupIntent(60)));
		adapter = new PrefsAdapter(this, this, entries);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the order the entries are added in onCreate, so row 2 opens media.
		startActivity(((PreferenceEntry) adapter.getItem(position)).intent);
	}
}
