/*
 * Finds a number's country from two string tables loaded from the country database, and normalizes
 * numbers through PhoneNumberUtils.
 */
package com.taldeno.toolbox;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

/**
 * Country detection and clean-up of phone numbers.
 */
public class PhoneNumberHelper {

	/**
	 * The ISO code of the country whose area code starts the number (the first match in
	 * areaCodes' order, rows of country_uid and completeAreaCode), or "" when none does.
	 * countryCodes holds rows of uid and ISOCode.
	 */
	public String resolveCountryCode(Context context, String[][] countryCodes, String[][] areaCodes, String number) {
		if (countryCodes == null || areaCodes == null) {
			return "";
		}
		for (String[] area : areaCodes) {
			// Only the first matching area code counts: if its country_uid has no row in
			// countryCodes, the result is "" without trying later area codes. Example: area row
			// {7, 44} and country row {7, GB} give GB for 4420.
			if (number.startsWith(area[1])) {
				for (String[] country : countryCodes) {
					if (country[0].equals(area[0])) {
						return country[1];
					}
				}
				return "";
			}
		}
		return "";
	}

	/**
	 * Keeps the digits, a leading "+" and the letters turned into their keypad digits; null stays
	 * null.
	 */
	public static String normalizeNumber(String number) {
		return number == null ? null : PhoneNumberUtils.normalizeNumber(number);
	}
}
