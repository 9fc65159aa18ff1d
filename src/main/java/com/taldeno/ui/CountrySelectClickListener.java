/*
 * Sends the chosen country back to whichever screen CountryCode.sourceActivity names. Myaccount or
 * Register get params[1] as the "isocountry" extra, and any other source goes to SipHome with the
 * flag's tag placed in DialerFragment.pendingPrefix. The country screen then finishes.
 */
package com.taldeno.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.taldeno.ui.dialpad.DialerFragment;

final class CountrySelectClickListener implements View.OnClickListener 
{
	private final ImageView flag;
	private final String[] params;
	final CountryCode owner;

	CountrySelectClickListener (CountryCode paramCountryCode, String[] paramArrayOfString, ImageView paramImageView)
	{
		super();
		this.owner=paramCountryCode;
		this.params=paramArrayOfString; 
		this.flag=paramImageView;
	}

	@Override
	public final void onClick(View v1) {
		// SipHome is the default target; only the two named sources replace it, and only they need
		// params[1].
		Intent localIntent1 = new Intent(this.owner, SipHome.class);

		if (CountryCode.sourceActivity.equals("Myaccount")){
			localIntent1 = new Intent(this.owner, Myaccount.class);
			localIntent1.putExtra("isocountry", this.params[1]);
		} else if (CountryCode.sourceActivity.equals("Register")){
			localIntent1 = new Intent(this.owner, Register.class);
			localIntent1.putExtra("isocountry", this.params[1]);
		} else {
			DialerFragment.pendingPrefix = this.flag.getTag().toString();
		}

		this.owner.startActivity(localIntent1);
		this.owner.finish();
	}
}
