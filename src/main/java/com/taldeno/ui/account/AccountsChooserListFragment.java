/*
 * Lists the accounts table, sorted by display name, through AccountsChooserAdapter. setMultiSelect
 * must come before onActivityCreated, which fixes the list's choice mode from it, while the
 * listener is read only when a row is tapped.
 */
package com.taldeno.ui.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.taldeno.api.SipProfile;
import com.taldeno.utils.AvatarImage;

/**
 * The provider's SIP accounts. A tap goes to the listener; without one, the account opens in
 * AccountEdit.
 */
public class AccountsChooserListFragment extends SherlockListFragment {
	int idColumn;
	int labelColumn;
	int typeColumn;
	/** Pictures of the accounts; none are loaded, so each row shows its kind's icon. */
	AvatarImage.Cache avatarCache = null;

	private boolean multiSelect = false;
	private AccountChooserListener listener;
	private AccountsChooserAdapter adapter;

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setListener(AccountChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the positions of the id, label and kind columns for the given cursor in fields the
	 * package can read.
	 */
	void updateColumnsIndex(Cursor c) {
		idColumn = c.getColumnIndex(SipProfile.FIELD_ID);
		labelColumn = c.getColumnIndex(SipProfile.FIELD_DISPLAY_NAME);
		typeColumn = c.getColumnIndex(SipProfile.FIELD_WIZARD);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AccountsChooserAdapter(this, getActivity());
		setListAdapter(adapter);
		getListView().setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queried again on every resume, so edits made in AccountEdit show on return.
		adapter.changeCursor(getActivity().getContentResolver().query(SipProfile.ACCOUNTS_URI, null, null,
				null, SipProfile.FIELD_DISPLAY_NAME));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (listener == null) {
			// The row id is passed on unchanged as the id extra.
			startActivity(new Intent(getActivity(), AccountEdit.class).putExtra("id", id));
		} else if (multiSelect) {
			// In multi-select the list has already toggled the tapped row, so the ids sent are the
			// whole checked set, which is empty once the last row is unchecked.
			listener.onAccountsChosen(l.getCheckedItemIds());
		} else {
			listener.onAccountsChosen(new long[] { id });
		}
	}
}
