/*
 * Rewrites a dialed number by handing it to PhoneNumberCorrector along with the country database's
 * area-code table, which is queried once and then reused by every later call.
 */
package com.taldeno.rewrite;

import android.content.Context;
import android.net.Uri;

import com.taldeno.toolbox.ContentLookup;
import com.taldeno.toolbox.DatabaseCProvider;
import com.taldeno.toolbox.PhoneNumberCorrector;

/**
 * The dialer's rewrite rules: a number is dialed in international form, as PhoneNumberCorrector
 * makes it from the user's country.
 */
public final class RewriteRules {
	private static final String[] AREA_COLUMNS = { "country_uid", "completeAreaCode" };
	/** The read-only database's area codes, loaded once: the preview rewrites on every key. */
	private static String[][] areaCodes;

	private RewriteRules() {
	}

	public static String rewriteNumber(Context context, long accountId, String number) {
		// The class lock keeps two concurrent first calls from both querying the table.
		synchronized (RewriteRules.class) {
			if (areaCodes == null) {
				// Descending order puts 441 ahead of 44, so a first-match prefix search such as
				// ContentLookup.matchPrefixCode finds the longer code first; a null cursor leaves
				// areaCodes null, so the query is tried again on the next call.
				areaCodes = new ContentLookup(context).cursorToTable(context.getContentResolver().query(
						Uri.parse("content://" + DatabaseCProvider.AUTHORITY + "/countryareacode"), AREA_COLUMNS,
						null, null, "completeAreaCode Desc"), AREA_COLUMNS);
			}
		}
		return PhoneNumberCorrector.correctDialedNumber(context, number, areaCodes);
	}
}
