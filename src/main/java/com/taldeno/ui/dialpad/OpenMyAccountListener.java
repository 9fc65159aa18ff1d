/*
 * Click listener that starts the Myaccount screen through the dialer fragment, with no extras.
 */
package com.taldeno.ui.dialpad;

import android.content.Intent;
import android.view.View;

import com.taldeno.ui.Myaccount;

final class OpenMyAccountListener implements View.OnClickListener {
	final DialerFragment fragment;

	OpenMyAccountListener(DialerFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), Myaccount.class);
		fragment.startActivity(intent);
	}
}
