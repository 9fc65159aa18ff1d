/*
 * Relays account choices from an account chooser button to the dialer fragment: the chosen
 * profile's id goes to its auto-complete adapter, then the fragment refreshes its rewrite info.
 */
package com.taldeno.ui.dialpad;

import com.taldeno.api.SipProfile;
import com.taldeno.widgets.AccountChooserButton;

final class AccountSelectListener implements AccountChooserButton.OnAccountChangeListener {
	final DialerFragment fragment;

	AccountSelectListener(DialerFragment fragment) {
		this.fragment = fragment;
	}

	public final void onChangingAccount() {
	}

	public final void onAccountChanged(AccountChooserButton accountButton) {
		onChooseAccount(accountButton.getSelectedAccount());
	}

	public final void onChooseAccount(SipProfile account) {
		// A null account is passed on as id -1, and the adapter is updated before
		// updateRewriteInfo runs.
		fragment.autoCompleteAdapter.setSelectedAccount(account != null ? account.id : -1);
		fragment.updateRewriteInfo();
	}
}
