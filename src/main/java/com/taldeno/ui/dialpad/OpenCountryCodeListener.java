/*
 * Click listener that starts the CountryCodeTab screen through the dialer fragment, passing an
 * extra named "from" with the value "SipHome".
 */
package com.taldeno.ui.dialpad;

import android.content.Intent;
import android.view.View;

import com.taldeno.ui.CountryCodeTab;

final class OpenCountryCodeListener implements View.OnClickListener {
	final DialerFragment fragment;

	OpenCountryCodeListener(DialerFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), CountryCodeTab.class);
		intent.putExtra("from", "SipHome");
		fragment.startActivity(intent);
	}
}
