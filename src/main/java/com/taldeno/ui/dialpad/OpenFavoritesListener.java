/*
 * Click listener that starts the Tabfav screen through the dialer fragment, with no extras.
 */
package com.taldeno.ui.dialpad;

import android.content.Intent;
import android.view.View;

import com.taldeno.ui.Tabfav;

final class OpenFavoritesListener implements View.OnClickListener {
	final DialerFragment fragment;

	OpenFavoritesListener(DialerFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), Tabfav.class);
		fragment.startActivity(intent);
	}
}
