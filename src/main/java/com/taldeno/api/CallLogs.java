/*
 * Names the call-log table and its columns, so that SipService, which inserts one row per call,
 * and DBProvider, which creates the table, use the same strings.
 */
package com.taldeno.api;

import android.net.Uri;

/**
 * The calls placed from this device, one row of "calllogs" each in the provider "com.taldeno.db".
 */
public final class CallLogs {
	/**
	 * Built on SipProfile.AUTHORITY, the authority DBProvider registers its calllogs paths under.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + SipProfile.AUTHORITY + "/calllogs");

	public static final String FIELD_ID = "_id";
	public static final String FIELD_NUMBER = "number";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_ACCOUNT_ID = "account_id";

	private CallLogs() {
	}
}
