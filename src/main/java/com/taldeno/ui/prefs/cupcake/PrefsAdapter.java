/*
 * Draws each preference row as an icon, a title and a summary. The row layout is inflated through
 * MainPrefs's layout inflater, and the row data is a PreferenceEntry.
 */
package com.taldeno.ui.prefs.cupcake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldeno.R;

import java.util.List;

final class PrefsAdapter extends ArrayAdapter {

	final MainPrefs prefs;
	
	public PrefsAdapter(MainPrefs prefs, Context context, List list) {
			super(context, R.layout.icon_preference_screen, list);
			this.prefs = prefs;
	    }
	
	public final View getView(int position, View view, ViewGroup parent){
		// A recycled row is reused as it is. Only a null view costs an inflation.
		if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.prefs.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.icon_preference_screen, parent, false);
        }

        // The entry comes from the adapter held by MainPrefs, not from this instance. Both must
        // therefore list the same entries in the same order.
        PreferenceEntry entry = (PreferenceEntry) prefs.adapter.getItem(position);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        TextView summryView = (TextView) view.findViewById(android.R.id.summary);

        iconView.setImageResource(entry.iconRes);
        titleView.setText(entry.title);
        summryView.setText(entry.summary);

        return view;
	}
}
