/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: a test or the start program registers it as the device would have it. It keeps
 * contacts and their phone numbers in an in-memory SQLite database and answers the app's queries:
 * a contact by uri, phones (optionally filtered by text), and a phone lookup by number.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
	private static final int CONTACT = 1;
	private static final int PHONES = 2;
	private static final int PHONES_FILTER = 3;
	private static final int PHONE_LOOKUP = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "data/phones/filter/*", PHONES_FILTER);
		MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
		db.execSQL("CREATE VIEW phone_view AS SELECT phones._id AS _id, contact_id, display_name, data1, data2,"
				+ " data1 AS number FROM phones JOIN contacts ON contacts._id = contact_id");
		return true;
	}

	/** Adds a contact with its numbers, each given as number then type (Phone.TYPE_*). */
	public long addContact(String displayName, Object... numbersAndTypes) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", displayName);
		long id = db.insert("contacts", null, contact);
		for (int i = 0; i < numbersAndTypes.length; i += 2) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("data1", (String) numbersAndTypes[i]);
			phone.put("data2", (Integer) numbersAndTypes[i + 1]);
			db.insert("phones", null, phone);
		}
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACT:
			return db.query("contacts", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null,
					null, sortOrder);
		case PHONES:
			return db.query("phone_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES_FILTER:
			String like = "%" + uri.getLastPathSegment() + "%";
			return db.query("phone_view", projection, "display_name LIKE ? OR data1 LIKE ?",
					new String[] { like, like }, null, null, sortOrder);
		case PHONE_LOOKUP:
			// Unlike the device provider, which can return every contact whose number matches,
			// this lookup returns at most one row: the first stored phone that compares equal.
			Cursor all = db.query("phone_view", new String[] { "_id", "data1" }, null, null, null, null, null);
			try {
				while (all.moveToNext()) {
					if (PhoneNumberUtils.compare(all.getString(1), uri.getLastPathSegment())) {
						return db.query("phone_view", projection, "_id=?", new String[] { all.getString(0) },
								null, null, null);
					}
				}
			} finally {
				all.close();
			}
			return db.query("phone_view", projection, "0", null, null, null, null);
		default:
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		// getType gives null for every uri here, where the device provider reports MIME types for
		// contacts and phones.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes throw here, where the device provider accepts inserts, updates and deletes.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
