/*
 * Holds one row of a preferences list, with the title and summary turned from resource ids into
 * strings through the owning MainPrefs when the row is built.
 */
package com.taldeno.ui.prefs.cupcake;

import android.content.Intent;

final class PreferenceEntry {
	final MainPrefs prefs;
    public String title;
    public String summary;
    public int iconRes;
    public Intent intent;        

    public PreferenceEntry(MainPrefs prefs, int titleRes, int summaryRes, int icon, Intent intent) {
		this.prefs = prefs;
    	title = this.prefs.getString(titleRes);
        summary = this.prefs.getString(summaryRes);
        iconRes = icon;
        this.intent = intent;
    }
}
