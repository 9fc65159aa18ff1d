/*
 * Lists contacts that match a filter text and puts a picked contact into the dialer's text field.
 * The filter text comes from saved state or the fragment arguments, is passed to the adapter, and
 * is saved again with the instance state. A tap converts the row through the adapter's filter and
 * hands the result to the dialer fragment when the host activity is SipHome.
 */
package com.taldeno.ui.dialpad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.taldeno.ui.SipHome;
import com.taldeno.utils.contacts.ContactsSearchAdapter;

public final class ContactsSearchFragment extends SherlockListFragment {
	private ContactsSearchAdapter adapter;
	private CharSequence filterText = "";

	/**
	 * Only a bundle holding "constraint" changes the filter, and a null bundle is ignored.
	 */
	private void restoreFilter(Bundle bundle) {
		if (bundle != null && bundle.containsKey("constraint"))
			this.setFilterText(bundle.getCharSequence("constraint"));
	}
	
	/**
	 * onCreate must have created the adapter before this runs, and text must not be null.
	 */
	public void setFilterText(CharSequence text) {
		this.adapter.setSelectedText(text.toString());
		this.filterText = text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ContactsSearchAdapter(getActivity());
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Null items are skipped, and if the host is not SipHome or has no DialerFragment the
		// click goes no further.
		Object selection = adapter.getItem(position);
		if (selection == null)
			return;
		
		// Insert the selection in the text box
		FragmentActivity activity = getActivity();
		if (activity instanceof SipHome) {
			Fragment fragment = ((SipHome) activity).getDialerFragment();
			if (fragment != null && fragment instanceof DialerFragment) {
				CharSequence result = adapter.getFilter().convertResultToString(selection);
				((DialerFragment) fragment).setTextFieldValue(result);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putCharSequence("constraint", this.filterText);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.setListAdapter(adapter);
		
		// Arguments are applied after saved state, so when both hold "constraint" the argument
		// value wins.
		restoreFilter(savedInstanceState);
		restoreFilter(this.getArguments());
	}
}
