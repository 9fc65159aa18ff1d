package com.taldeno.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listener for the edit that lets user specify a custom sip uri.
 */
final class SipUriEditorListener implements TextView.OnEditorActionListener {
	final PickupSipUri pickupUri;
	
	SipUriEditorListener(PickupSipUri pickupuri) {
		this.pickupUri=pickupuri;
	}
	/**
	 * Only the keyboard's Go action returns the entered uri; other actions return false and get
	 * default handling.
	 */
	public final boolean onEditorAction(TextView textView, int actionId,KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_GO) {
			this.pickupUri.returnSelectedUri();
			handled = true;
		}
		return handled;
	}
}
