/*
 * Maps one SIP account between an accounts row and public fields. The Cursor constructor reads a
 * row, getContentValues writes the fields back for an insert or update, and getProfileFromDbId
 * fetches one row by its id. The proxies are held as an array but stored as one string joined with
 * "|", and the password travels in the data column. Both directions use the FIELD_ column names,
 * which DBProvider also uses to create the table, so renaming one changes the schema too.
 */
package com.taldeno.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account as the provider "com.taldeno.db" keeps it: one row of "accounts", one column per
 * field.
 */
public class SipProfile {
	/**
	 * Also the authority under which DBProvider serves both its accounts and calllogs paths.
	 */
	public static final String AUTHORITY = "com.taldeno.db";
	public static final Uri ACCOUNTS_URI = Uri.parse("content://" + AUTHORITY + "/accounts");

	public static final String FIELD_ID = "_id";
	public static final String FIELD_ACTIVE = "active";
	/** The kind of account; WizardIcons gives its icon. */
	public static final String FIELD_WIZARD = "wizard";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	/** The proxies, separated by "|". */
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_EXPIRES = "expires";
	public static final String FIELD_PUBLIC_ADDRESS = "public_address";
	public static final String FIELD_TRANSPORT = "transport";

	/** 0 or less until the provider gave the account its id. */
	public long id = -1;
	public boolean active = true;
	public String authType;
	public String displayName;
	public String accountId;
	public String regUri;
	public String[] proxies;
	public String realm;
	public String username;
	public String password;
	public String scheme;
	public int datatype;
	public int expires;
	public String publicAddress;
	public int transport;

	public SipProfile() {
	}

	/**
	 * Reads the cursor's current row, so the caller must already have moved onto a row; the
	 * callers here query with a null projection, so every column read below is present.
	 */
	public SipProfile(Cursor c) {
		id = c.getLong(c.getColumnIndex(FIELD_ID));
		// Any non-zero value counts as active; getContentValues always writes it back as 1 or 0.
		active = c.getInt(c.getColumnIndex(FIELD_ACTIVE)) != 0;
		authType = c.getString(c.getColumnIndex(FIELD_WIZARD));
		displayName = c.getString(c.getColumnIndex(FIELD_DISPLAY_NAME));
		accountId = c.getString(c.getColumnIndex(FIELD_ACC_ID));
		regUri = c.getString(c.getColumnIndex(FIELD_REG_URI));
		String proxy = c.getString(c.getColumnIndex(FIELD_PROXY));
		// A null or empty column gives an empty array rather than one empty proxy, and "a|b" gives
		// {a, b}; the bar is escaped because split takes a regex.
		proxies = TextUtils.isEmpty(proxy) ? new String[0] : proxy.split("\\|");
		realm = c.getString(c.getColumnIndex(FIELD_REALM));
		username = c.getString(c.getColumnIndex(FIELD_USERNAME));
		password = c.getString(c.getColumnIndex(FIELD_DATA));
		scheme = c.getString(c.getColumnIndex(FIELD_SCHEME));
		datatype = c.getInt(c.getColumnIndex(FIELD_DATATYPE));
		expires = c.getInt(c.getColumnIndex(FIELD_EXPIRES));
		publicAddress = c.getString(c.getColumnIndex(FIELD_PUBLIC_ADDRESS));
		transport = c.getInt(c.getColumnIndex(FIELD_TRANSPORT));
	}

	/**
	 * The account with that id, or null.
	 */
	public static SipProfile getProfileFromDbId(Context context, long accountId) {
		// Appending the id gives an "/<id>" uri, which DBProvider narrows to that single row.
		Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(ACCOUNTS_URI, accountId), null, null, null, null);
		try {
			// Only the first row is read, and the finally block closes the cursor whether or not a
			// profile was built.
			return c != null && c.moveToFirst() ? new SipProfile(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// An id of 0 or less is left out, so on insert the table's autoincrement key assigns one.
		if (id > 0) {
			values.put(FIELD_ID, id);
		}
		values.put(FIELD_ACTIVE, active ? 1 : 0);
		values.put(FIELD_WIZARD, authType);
		values.put(FIELD_DISPLAY_NAME, displayName);
		values.put(FIELD_ACC_ID, accountId);
		values.put(FIELD_REG_URI, regUri);
		// Joined with the same separator the constructor splits on; a null array is stored as
		// null.
		values.put(FIELD_PROXY, proxies == null ? null : TextUtils.join("|", proxies));
		values.put(FIELD_REALM, realm);
		values.put(FIELD_USERNAME, username);
		values.put(FIELD_DATA, password);
		values.put(FIELD_SCHEME, scheme);
		values.put(FIELD_DATATYPE, datatype);
		values.put(FIELD_EXPIRES, expires);
		values.put(FIELD_PUBLIC_ADDRESS, publicAddress);
		values.put(FIELD_TRANSPORT, transport);
		return values;
	}

	/**
	 * The number as this account dials it, split into its display name and number.
	 */
	public DialedNumber toDialedNumber(String number) {
		return new DialedNumber(number);
	}
}
