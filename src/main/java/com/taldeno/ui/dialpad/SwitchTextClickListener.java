/*
 * Click handler that opens the system contact picker for the given DialerFragment.
 */
package com.taldeno.ui.dialpad;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks a contact whose number goes into the dialer (request 199, handled in onActivityResult).
 */
final class SwitchTextClickListener implements View.OnClickListener {
	final DialerFragment fragment;

	SwitchTextClickListener(DialerFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		// The call goes through the fragment rather than its activity, so Android delivers the
		// picked contact to the fragment's own result callback.
		fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 199);
	}
}
