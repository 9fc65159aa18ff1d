package com.taldeno.ui.dialpad;

/**
 * Told by DialerLayout when the room for the auto-complete list changes; no arguments are passed.
 */
public interface DialpadCallback {
	abstract public void onAutoCompleteListVisibilityChanged();
}
