/*
 * Editor action listener that places a call through the dialer fragment when the keyboard's Go
 * action fires. It returns true to consume Go and false for any other action.
 */
package com.taldeno.ui.dialpad;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class PlaceCallEditorListener implements TextView.OnEditorActionListener {
	final DialerFragment fragment;
	
	PlaceCallEditorListener(DialerFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			fragment.placeCall();
			return true;
		}
		return false;
	}
}
