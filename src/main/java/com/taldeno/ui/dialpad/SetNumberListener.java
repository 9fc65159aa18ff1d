/*
 * Dialog button listener that writes its fixed number into the dialer fragment's digits field and
 * then dials, whichever button was pressed.
 */
package com.taldeno.ui.dialpad;

import android.content.DialogInterface;

final class SetNumberListener implements DialogInterface.OnClickListener {
	final DialerFragment fragment;
	private final String number;
	
	SetNumberListener(DialerFragment fragment, String s) {
		this.fragment = fragment;
		number = s;
	}
	
	public final void onClick(DialogInterface dialog, int whichButton) { 
		fragment.digitsEditor.setText(number);
		fragment.dialNumber();
	}
}
