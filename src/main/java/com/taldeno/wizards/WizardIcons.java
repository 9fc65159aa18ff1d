/*
 * Returns the launcher drawable for every wizard value, including null, because the argument is
 * never read.
 */
package com.taldeno.wizards;

import com.taldeno.R;

/**
 * The icon of a kind of account. Every account of the app is the provider's, shown with the app's
 * icon.
 */
public final class WizardIcons {
	private WizardIcons() {
	}

	public static int iconFor(String wizard) {
		return R.drawable.ic_launcher;
	}
}
