/*
 * Static, mutable switches read through getters. All start false, so each feature stays off unless
 * code sets its field.
 */
package com.taldeno.utils;

/**
 * Build switches of the app.
 */
public final class FeatureFlags {
	/** The voice option: the dialer's voice button, Myaccount's voice controls, "_voiceopt" on calls. */
	public static boolean voiceOption = false;
	/** Registers without the phone's own number. */
	public static boolean noClid = false;
	/** The help menu's entry for regular calls. */
	public static boolean regularCallsHelp = false;

	private FeatureFlags() {
	}

	/**
	 * Reports only the voice option.
	 */
	public static boolean isEnabled() {
		return voiceOption;
	}

	public static boolean isNoClid() {
		return noClid;
	}

	public static boolean isRegularCallsHelpEnabled() {
		return regularCallsHelp;
	}
}
