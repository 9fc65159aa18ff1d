package com.taldeno.ui.dialpad;

/**
 * Single-method callback for a dial-pad action; no arguments are passed.
 */
public interface DialpadCallback {
	abstract public void onAction();
}
