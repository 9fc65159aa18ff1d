/*
 * Serves two SQLite tables through one content provider. Each table gets two matcher codes: an
 * even one for the whole table and the odd one after it for a single row. So code / 2 indexes
 * TABLES, and code % 2 says whether the id in the last path segment must narrow the selection.
 * query, update and delete all go through where and whereArgs, and every write notifies observers
 * of the uri it was given. The schema is built from the same FIELD_ constants that SipProfile and
 * CallLogs read and write with.
 */
package com.taldeno.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.taldeno.api.CallLogs;
import com.taldeno.api.SipProfile;

/**
 * The SIP accounts and the call logs ("content://com.taldeno.db/accounts" and ".../calllogs", each
 * also with "/<id>").
 */
public class DBProvider extends ContentProvider {
	private static final String[] TABLES = { "accounts", "calllogs" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			// Example: accounts gets 0 for the table and 1 for "/#", and calllogs gets 2 and 3.
			MATCHER.addURI(SipProfile.AUTHORITY, TABLES[i], 2 * i);
			MATCHER.addURI(SipProfile.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
		}
	}

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// Version 1; the schema exists only in onCreate, so it is built only when the database
			// file is first created.
			super(context, "taldeno.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE accounts (" + SipProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SipProfile.FIELD_ACTIVE + " INTEGER, " + SipProfile.FIELD_WIZARD + " TEXT, "
					+ SipProfile.FIELD_DISPLAY_NAME + " TEXT, " + SipProfile.FIELD_ACC_ID + " TEXT, "
					+ SipProfile.FIELD_REG_URI + " TEXT, " + SipProfile.FIELD_PROXY + " TEXT, "
					+ SipProfile.FIELD_REALM + " TEXT, " + SipProfile.FIELD_USERNAME + " TEXT, "
					+ SipProfile.FIELD_DATA + " TEXT, " + SipProfile.FIELD_SCHEME + " TEXT, "
					+ SipProfile.FIELD_DATATYPE + " INTEGER, " + SipProfile.FIELD_EXPIRES + " INTEGER, "
					+ SipProfile.FIELD_PUBLIC_ADDRESS + " TEXT, " + SipProfile.FIELD_TRANSPORT + " INTEGER)");
			db.execSQL("CREATE TABLE calllogs (" + CallLogs.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CallLogs.FIELD_NUMBER + " TEXT, " + CallLogs.FIELD_DATE + " INTEGER, "
					+ CallLogs.FIELD_ACCOUNT_ID + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private Helper helper;

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			// An unknown uri throws instead of indexing TABLES with NO_MATCH, which is -1.
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return match;
	}

	/** The selection, narrowed to the row of a "/<id>" uri. */
	private static String where(Uri uri, String selection) {
		// concatenateWhere joins the caller's selection and the id test with AND, so accounts/5
		// with the selection active=? reaches row 5 only when it is active.
		return match(uri) % 2 == 1 ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		// The id is appended after the caller's own arguments, matching the _id=? that where
		// places last.
		return match(uri) % 2 == 1
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
				: selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(TABLES[match(uri) / 2], projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Registers the uri on the cursor so that it hears the notifyChange calls the write
		// methods make.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = TABLES[match(uri) / 2];
		long id = helper.getWritableDatabase().insert(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// Built from the table name rather than from the given uri, so an insert through
		// accounts/5 still returns accounts/<new id>.
		return ContentUris.withAppendedId(Uri.parse("content://" + SipProfile.AUTHORITY + "/" + table), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLES[match(uri) / 2], values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLES[match(uri) / 2],
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
