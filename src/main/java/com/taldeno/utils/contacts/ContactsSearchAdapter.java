/*
 * Cursor adapter for phone-number suggestions. setSelectedText runs a contacts filter query and
 * swaps the result in. convertToString gives the number that an auto-complete field inserts for a
 * chosen row.
 */
package com.taldeno.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.widget.SimpleCursorAdapter;

/**
 * The device's phone numbers whose contact name or number matches the typed text, one row each
 * (name over number). A row converts to its number.
 */
public class ContactsSearchAdapter extends SimpleCursorAdapter {
	/**
	 * The _ID column is included because a cursor adapter requires an _id column.
	 */
	private static final String[] PROJECTION = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };
	private final Context context;
	private long selectedAccountId = -1;

	public ContactsSearchAdapter(Context context) {
		// Starts with no cursor and flags 0, so no content observer is registered; rows appear
		// only after setSelectedText.
		super(context, android.R.layout.simple_list_item_2, null,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		this.context = context;
	}

	/**
	 * Runs the search at once; an empty text empties the list.
	 */
	public void setSelectedText(String text) {
		Cursor cursor = null;
		if (!TextUtils.isEmpty(text)) {
			// The text is URI-encoded before being appended, so a space or slash stays part of the
			// search term. Results are sorted by name, and the query runs on the calling thread.
			cursor = context.getContentResolver().query(
					Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(text)),
					PROJECTION, null, null, Phone.DISPLAY_NAME);
		}
		// changeCursor closes the previous cursor, and a null cursor empties the list.
		changeCursor(cursor);
	}

	/**
	 * The account the results would be called with; -1 for none.
	 */
	public void setSelectedAccount(long accountId) {
		selectedAccountId = accountId;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	}
}
