package com.taldeno.ui.account;

/**
 * Hears the accounts chosen in AccountsChooserListFragment.
 */
public interface AccountChooserListener {
	/**
	 * The account tapped, or in multi-select every account checked after the tap.
	 */
	void onAccountsChosen(long[] accountIds);
}
