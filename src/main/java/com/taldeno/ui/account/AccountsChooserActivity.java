/*
 * Base screen for picking accounts: it inflates the chooser layout, configures the list fragment
 * in it and becomes that fragment's listener, leaving subclasses to handle choices.
 */
package com.taldeno.ui.account;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.taldeno.R;

public abstract class AccountsChooserActivity extends SherlockFragmentActivity implements AccountChooserListener {

	private AccountsChooserListFragment listFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_chooser_view);
		
		listFragment = (AccountsChooserListFragment)getSupportFragmentManager().findFragmentById(R.id.listFragment);
		listFragment.setMultiSelect(isMultiSelect());
		listFragment.setListener(this);
	}
	
	/**
	 * Single selection unless a subclass overrides this; it is read once, in onCreate.
	 */
	protected boolean isMultiSelect() {
		return false;
	}
}
