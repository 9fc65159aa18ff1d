/*
 * Dialog button listener that shows the how-to-dial text as a long toast in the dialer fragment's
 * activity, whichever button was pressed.
 */
package com.taldeno.ui.dialpad;

import android.content.DialogInterface;
import android.widget.Toast;

import com.taldeno.R;

final class HowToDialHelpListener implements DialogInterface.OnClickListener {
	final DialerFragment fragment;
	
	HowToDialHelpListener(DialerFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onClick(DialogInterface dialog, int whichButton) {
		Toast.makeText(fragment.getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG).show();
	}
}
