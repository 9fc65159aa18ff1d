/*
 * Opens the order web page for the stored user, but only when the "accregistered" preference is
 * "reg".
 */
package com.taldeno.ui;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.taldeno.R;
import com.taldeno.utils.AppLog;

final class OrderClickListener implements View.OnClickListener 
{
	final Myaccount owner;

	OrderClickListener(Myaccount paramMyaccount)
	{
		this.owner=paramMyaccount;
	}

	@Override
	public final void onClick(View v2) {
		// Reloaded into the owner's prefs field on every tap before the two values are read.
		this.owner.prefs = PreferenceManager.getDefaultSharedPreferences(this.owner.activityContext);
		String username = this.owner.prefs.getString("username", "");
		String accreg = this.owner.prefs.getString("accregistered", "");

		// Checked first, so with no username the registration state is never looked at.
		if (username.equals("")) {
			AppLog.log("MyAccount", "empty u");
			Toast.makeText(this.owner.activityContext, R.string.please_reinstall, Toast.LENGTH_LONG).show();
			return;
		}
		if (accreg.equals("noreg")) {
			AppLog.log("MyAccount", "noreg");
			Toast.makeText(this.owner.activityContext, R.string.please_reinstall, Toast.LENGTH_LONG).show();
			return;
		}
		// The username is URI-encoded into the u parameter. Any other state, including an absent
		// value read as empty, shows the no-network message instead.
		if (accreg.equals("reg")) {
			String url = "http://www.voiceservice.example/order.rhtml?u="+Uri.encode(username);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			this.owner.startActivity(i);
		} else {
			AppLog.log("MyAccount", "not sure reg");
			Toast.makeText(this.owner.activityContext, R.string.nonet, Toast.LENGTH_LONG).show();
		}

	}
}
