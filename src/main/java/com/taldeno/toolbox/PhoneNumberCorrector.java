/*
 * Rewrites a dialed number so that it starts with a country code. It uses the user's saved ISO
 * country from default preferences, plus lookups through ContentLookup and two content provider
 * tables. Fixed per-country exception rules run first. If none of them changes the number, it
 * tries stripping an international (IDD) prefix, then a national (NDD) prefix, and finally leading
 * zeros, keeping that last form only when matchPrefixCode does not return "-1". Any exception
 * gives back the number unchanged.
 */
package com.taldeno.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.taldeno.utils.AppLog;

public final class PhoneNumberCorrector {

	/**
	 * Shared by both lookup methods; each call replaces it with a new ContentLookup for the given
	 * context.
	 */
	private static ContentLookup dbHelper;

	public static String correctDialedNumber(Context context, String number, String[][] areaCodes) {
		String correctedNumber;
		AppLog.debug("Dialing", "correctDialedNumber()");
		try {
			dbHelper = new ContentLookup(context);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String countryISOCode = sp.getString("isoctry", "");
			// Telephony code of the user's saved country. An empty saved ISO code still goes
			// through the query.
			String countryCode = dbHelper.queryValue("countryDial",
					new String[] { "telephonyCode" }, "ISOCode=?",
					new String[] { countryISOCode });

			// A telephony code of "0" skips all rewriting and returns the number as dialed.
			if (!countryCode.equals("0")) {
				AppLog.debug("Dialing", "getCorrNumFromExceptions()");

				// Only the first matching rule of this chain applies, chosen by the saved code and
				// the dialed prefix. For example, with code "65", "020123" becomes "60123". With
				// code "56", numbers starting with "1" lose three chars and get the code prefixed,
				// or lose four with no code added when longer than 11 chars with a "0" at index 3.
				// When no rule matches, correctedNumber equals number and the prefix search below
				// runs.
				if ((countryCode.equals("254") || countryCode.equals("255") || countryCode
						.equals("256"))
						&& (number.startsWith("005") || number.startsWith("006") || number
						.startsWith("007"))) {
					// Prefix 005 maps to 254, 006 to 256 and 007 to 255, e.g. "005712" gives "712"
					// and then "254712". A code already present is not doubled.
					if (number.startsWith("005")) {
						correctedNumber = number.substring(3);
						if (!correctedNumber.startsWith("254"))
							correctedNumber = "254" + correctedNumber;
					} else if (number.startsWith("006")) {
						correctedNumber = number.substring(3);
						if (!correctedNumber.startsWith("256"))
							correctedNumber = "256" + correctedNumber;
					} else {
						correctedNumber = number.substring(3);
						if (!correctedNumber.startsWith("255"))
							correctedNumber = "255" + correctedNumber;
					}
				} else if ((countryCode.equals("378") || countryCode
						.equals("39")) && number.startsWith("0549"))
					correctedNumber = "378" + number.substring(4);
				else if (countryCode.equals("65") && number.startsWith("020"))
					correctedNumber = "60" + number.substring(3);
				else if (countryCode.equals("60") && number.startsWith("02"))
					correctedNumber = "65" + number.substring(2);
				else if (countryCode.equals("56") && number.startsWith("1"))
					if (number.length() > 11
							&& number.substring(3, 4).equals("0"))
						correctedNumber = number.substring(4);
					else
						correctedNumber = countryCode + number.substring(3);
				else if (countryCode.equals("358")
						&& number.startsWith("99"))
					correctedNumber = number.substring(3);
				else
					correctedNumber = number;

				// Only numbers left unchanged by the exception rules are searched further; a
				// rewritten one is returned at the end.
				if (correctedNumber.equals(number)) {
					// try to remove idd prefix note: get the list of idd prefixes
					Uri countryDialSP = Uri.parse("content://com.taldeno.toolbox.databasecprovider/countryDialInternational");
					String columns[] = new String[] { "IDD" };
					// IDD prefixes stored for this telephony code. Each one is used as a regex
					// prefix through matches.
					Cursor cursor =  context.getContentResolver().query(countryDialSP, columns, "telephonyCode=?", new String[] { countryCode }, null);
					boolean parsed = false;
					String countryCodeFromNumber = "-1";

					if (cursor != null) {
						String iddTable[][] = dbHelper.cursorToTable(cursor, columns);
						if (iddTable.length > 0) {
							// The first matching prefix wins: it is cut off, and matchPrefixCode
							// reads a country code from what remains, where "-1" means none.
							for (String[] aIddTable : iddTable)
								if (number.matches(aIddTable[0] + ".*")) {
									parsed = true;
									correctedNumber = number.substring(aIddTable[0].length());
									countryCodeFromNumber = ContentLookup.matchPrefixCode(areaCodes,correctedNumber);
									break;
								}
						}
					}
					// Tried only when no IDD prefix matched, which includes the case of a null
					// cursor.
					if (!parsed) { // try to remove ndd prefix note: get the
						// list of ndd prefixes
						countryDialSP = Uri.parse("content://com.taldeno.toolbox.databasecprovider/countryDialNational");
						columns = new String[] { "NDD" };
						cursor = context.getContentResolver().query(
								countryDialSP, columns, "telephonyCode=?",
								new String[] { countryCode }, null);
						if (cursor != null) {
							String table[][] = dbHelper.cursorToTable(cursor, columns);
							if (table.length > 0) {
								for (String[] aTable : table) {
									// A matching national prefix is swapped for the saved country
									// code, e.g. code "39" with prefix "0" turns "0612" into
									// "39612".
									if (number.matches(aTable[0] + ".*")) {
										String newNdd = aTable[0];
										correctedNumber = countryCode + number.substring(newNdd.length());
										countryCodeFromNumber = countryCode;
										break;
									}
								}
							}
						}
					}

					// No prefix produced a country code, so leading zeros are stripped, e.g.
					// "00612" becomes "612". That form is kept only if matchPrefixCode recognises
					// it; otherwise the original number is returned.
					if (countryCodeFromNumber.equals("-1")) {  // I don't manage to parse this number
						String stripped = number;
						while (stripped.startsWith("0"))
							stripped = stripped.substring(1);
						if (ContentLookup.matchPrefixCode(areaCodes, stripped).equals("-1")) {
							AppLog.info("Dialing", "corrected number is also invalid: " + correctedNumber);
							correctedNumber = number;
						} else {
							correctedNumber = stripped;
						}
					} else {
						// For zero-national-only countries, zeros right after the country code are
						// dropped, e.g. "44012" with "44" gives "4412".
						if (isZeroNationalOnly(context, countryCodeFromNumber))
							correctedNumber = removeExtraZeros(correctedNumber, countryCodeFromNumber);
						// Early return, so the zero-stripping fallback is skipped for a parsed
						// number.
						return correctedNumber;
					}
				}
			} else {
				correctedNumber = number;
			}
		} catch (Exception e) {
			correctedNumber = number;
		}
		return correctedNumber;
	}

	/**
	 * Assumes number starts with code. It drops code.length() chars, strips leading zeros and
	 * re-prepends code, e.g. ("3900612", "39") gives "39612".
	 */
	public static String removeExtraZeros(String number, String code) {
		String rest;
		AppLog.debug("Dialing", "removeExtraZeros()");
		// Throws StringIndexOutOfBoundsException when number is shorter than code.
		rest = number.substring(code.length());
		// Removes every leading zero, so a rest of "000" leaves just the code.
		while (rest.startsWith("0")) 
			rest = rest.substring(1);
		return code + rest;
	}

	public static boolean isZeroNationalOnly(Context context, String countryCode)
	{
		AppLog.debug("Dialing", "isZeroNationalOnly()");
		try {
			dbHelper = new ContentLookup(context);
			String s = dbHelper.queryValue("countryDial", new String[] { "isZeroNationalOnly" }, "telephonyCode=?", new String[] { countryCode });
			// True only when the stored value is exactly "1"; any other value, or any exception,
			// gives false.
			if (s.equals("1")) {
				return true;
			}else {return false;}
		} catch (Exception e) {
			return false;
		}
	}

}
