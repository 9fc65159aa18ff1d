/*
 * Item click listener for a contacts search list. It looks up the tapped row in the given adapter,
 * turns it into text with the adapter's filter and sets that text as the dialer fragment's field
 * value.
 */
package com.taldeno.ui.dialpad;

import android.view.View;
import android.widget.AdapterView;

import com.taldeno.utils.contacts.ContactsSearchAdapter;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {
	private ContactsSearchAdapter adapter;
	final DialerFragment fragment;
	
	public SearchResultClickListener(DialerFragment fragment, ContactsSearchAdapter adapter) {
		super();
		this.fragment = fragment;
		this.adapter = adapter;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read from the stored adapter, not from parent, so both must list the same
		// rows, and a null row is ignored.
		Object selection = adapter.getItem(position);
		if (selection == null)
			return;
		CharSequence result = adapter.getFilter().convertResultToString(selection);
		fragment.setTextFieldValue(result);
	}
}
