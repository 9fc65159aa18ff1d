/*
 * Serves read-only queries on a bundled country database. prepareDatabase copies the asset out
 * once into the app's databases directory. The provider then opens that file read only on the
 * first query and keeps it open. Only the listed tables are served, named by the uri's last path
 * segment, and every write throws.
 */
package com.taldeno.toolbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The country database, read only: "content://com.taldeno.toolbox.databasecprovider/<table>".
 * It ships gzipped in the assets ("countries.db.gzip": aapt would unpack a ".gz" asset itself)
 * and is unpacked on first use, by whichever comes first: SipHome's start or a query.
 */
public class DatabaseCProvider extends ContentProvider {
	public static final String AUTHORITY = "com.taldeno.toolbox.databasecprovider";
	private static final String ASSET = "countries.db.gzip";
	private static final String DB_NAME = "countries.db";
	private static final List<String> TABLES = Arrays.asList("country", "countryareacode", "countryDial",
			"countryDialInternational", "countryDialNational");

	private SQLiteDatabase database;

	/**
	 * Unpacks the database unless it already is, and returns its file.
	 */
	public static synchronized File prepareDatabase(Context context) throws IOException {
		// The file's existence is the only test, so extraction runs at most once while the file
		// stays; the static lock keeps SipHome's thread and a first query from extracting at the
		// same time.
		File file = context.getDatabasePath(DB_NAME);
		if (!file.exists()) {
			GzipAssetExtractor.extractGzipAsset(context, ASSET, file.getParent(), DB_NAME);
		}
		return file;
	}

	private synchronized SQLiteDatabase database() throws IOException {
		if (database == null) {
			// The handle is opened read only on first use and kept for the life of the provider.
			database = SQLiteDatabase.openDatabase(prepareDatabase(getContext()).getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
		}
		return database;
	}

	@Override
	public boolean onCreate() {
		// Nothing is opened here, so creating the provider does no disk work; the first query pays
		// for any extraction.
		return true;
	}

	/** Null for a table the database does not have. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = uri.getLastPathSegment();
		// Only these names ever reach the query as a table name; any other segment returns null.
		if (!TABLES.contains(table)) {
			return null;
		}
		try {
			return database().query(table, projection, selection, selectionArgs, null, null, sortOrder);
		} catch (IOException e) {
			// Rethrows a failed extraction or open as an unchecked exception, since query cannot
			// declare IOException.
			throw new IllegalStateException("Country database not available", e);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
