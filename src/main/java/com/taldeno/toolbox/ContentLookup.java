/*
 * Wraps queries against DatabaseCProvider's tables. A single value comes back as a string, with
 * "0" for a miss, and a whole result becomes a string table. matchPrefixCode searches such a table
 * without running a query. Register reads country names with it, and RewriteRules loads its
 * area-code table with it.
 */
package com.taldeno.toolbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Look-ups in the country database (DatabaseCProvider).
 */
public class ContentLookup {
	private static final String BASE_URI = "content://" + DatabaseCProvider.AUTHORITY + "/";
	private final Context context;

	public ContentLookup(Context context) {
		this.context = context;
	}

	/**
	 * The first column of the first matching row, or "0" when no row matches.
	 */
	public String queryFirstColumn(String table, String[] columns, String selection, String[] selectionArgs) {
		Cursor c = context.getContentResolver().query(Uri.parse(BASE_URI + table), columns, selection,
				selectionArgs, null);
		try {
			// A null in the first column also counts as a miss, so a caller cannot tell it apart
			// from no row; Register checks for "0" before showing a name.
			if (c != null && c.moveToFirst() && c.getString(0) != null) {
				return c.getString(0);
			}
			return "0";
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public String queryValue(String table, String[] columns, String selection, String[] selectionArgs) {
		return queryFirstColumn(table, columns, selection, selectionArgs);
	}

	/**
	 * The rows of the cursor, the given columns in that order; null for a null cursor, which is
	 * closed once read.
	 */
	public String[][] cursorToTable(Cursor cursor, String[] columns) {
		if (cursor == null) {
			return null;
		}
		// Sized up front from getCount; each cell is looked up by column name, so the result
		// follows the order of columns even where the cursor's own order differs.
		String[][] table = new String[cursor.getCount()][columns.length];
		for (int row = 0; cursor.moveToNext(); row++) {
			for (int col = 0; col < columns.length; col++) {
				table[row][col] = cursor.getString(cursor.getColumnIndex(columns[col]));
			}
		}
		cursor.close();
		return table;
	}

	/**
	 * The prefix (second column of the table of area codes) that starts the number, the first one
	 * in table order, or "-1".
	 */
	public static String matchPrefixCode(String[][] areaCodes, String number) {
		if (areaCodes != null) {
			for (String[] area : areaCodes) {
				// The first match wins, so on a table sorted longest code first, as RewriteRules
				// sorts it, 4412 returns 441 rather than 44.
				if (number.startsWith(area[1])) {
					return area[1];
				}
			}
		}
		return "-1";
	}
}
