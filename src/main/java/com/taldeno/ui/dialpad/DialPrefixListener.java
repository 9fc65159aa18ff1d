/*
 * Dialog button listener that puts its number, prefixed with "1", into the dialer's digits field
 * and dials, so "2025550100" is dialled as "12025550100".
 */
package com.taldeno.ui.dialpad;

import android.content.DialogInterface;

final class DialPrefixListener implements DialogInterface.OnClickListener {
	final DialerFragment fragment;
	private final String number;
	
	DialPrefixListener(DialerFragment fragment, String s) {
		this.fragment = fragment;
		number = s;
	}
	
	public final void onClick(DialogInterface dialog, int whichButton) {
		fragment.digitsEditor.setText("1" + number);
		fragment.dialNumber();
	}
}
