/*
 * Starts ACTION_PICK on the contacts uri from the Tabfav activity it was given, so the result goes
 * to that activity rather than to this listener.
 */
package com.taldeno.ui;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks a contact to add to the favourites (request 199, handled in Tabfav.onActivityResult).
 */
final class ContactPickerClickListener implements View.OnClickListener {
	final Tabfav activity;

	ContactPickerClickListener(Tabfav activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 199);
	}
}
