/*
 * Routes a country tap back to the screen named in the static CountryCode.sourceActivity.
 * Myaccount or Register receive the ISO code from params[1] as the "isocountry" extra, so params
 * needs at least two entries. Any other source goes to SipHome, with the flag view's tag string
 * stored in DialerFragment.pendingPrefix. In every case the country screen then finishes.
 */
package com.taldeno.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.taldeno.ui.dialpad.DialerFragment;

final class CountryRowClickListener implements View.OnClickListener 
{
	private final String[] params;
	private final ImageView flag;
	final CountryCode owner;


	CountryRowClickListener (CountryCode paramCountryCode, String[] paramArrayOfString, ImageView paramImageView)
	{
		super();
		this.owner=paramCountryCode;
		this.params=paramArrayOfString; 
		this.flag=paramImageView;
	}

	@Override
	public final void onClick(View v) {
		Intent localIntent = new Intent(this.owner, SipHome.class);

		if (CountryCode.sourceActivity.equals("Myaccount")){
			localIntent = new Intent(this.owner, Myaccount.class);
			localIntent.putExtra("isocountry", this.params[1]);
		} else if (CountryCode.sourceActivity.equals("Register")){
			localIntent = new Intent(this.owner, Register.class);
			localIntent.putExtra("isocountry", this.params[1]);
		} else {
			DialerFragment.pendingPrefix = this.flag.getTag().toString();
		}
		
		this.owner.startActivity(localIntent);
		this.owner.finish();
	}
}
