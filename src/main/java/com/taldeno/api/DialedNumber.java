/*
 * Splits a dialed string into a display name and a number, and toString joins them back, giving
 * the bare number when the name is empty.
 */
package com.taldeno.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A number to dial, written either plain or as `"Name" <number>`.
 */
public class DialedNumber {
	/**
	 * Example: "Ann" <123> matches with name Ann and number 123, while a string without angle
	 * brackets fails to match and is kept whole as the number.
	 */
	private static final Pattern NAMED = Pattern.compile("^\\s*\"?([^\"<]*?)\"?\\s*<([^>]*)>\\s*$");

	public final String name;
	private final String number;

	public DialedNumber(String dialed) {
		Matcher m = NAMED.matcher(dialed);
		if (m.matches()) {
			name = m.group(1);
			number = m.group(2);
		} else {
			name = "";
			number = dialed;
		}
	}

	public String getNumber() {
		return number;
	}

	@Override
	public String toString() {
		return name.length() == 0 ? number : "\"" + name + "\" <" + number + ">";
	}
}
