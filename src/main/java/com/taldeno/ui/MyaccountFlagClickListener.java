/*
 * Opens CountryCodeTab from Myaccount when the flag is clicked, tagging the request so that the
 * choice comes back in the form Myaccount expects.
 */
package com.taldeno.ui;

import android.content.Intent;
import android.view.View;

import com.taldeno.utils.AppLog;

final class MyaccountFlagClickListener implements View.OnClickListener 
{
	final Myaccount owner;

	MyaccountFlagClickListener(Myaccount paramMyaccount)
	{
		this.owner=paramMyaccount;
	}

	public final void onClick(View view)
	{
		AppLog.log("MyAccount", "flag clicked");
		
		Intent cctab = new Intent(this.owner.activityContext, CountryCodeTab.class);
		// "Myaccount" is the value the country click listeners compare against. It sends the
		// selection back to Myaccount as an ISO code rather than as a dial prefix.
		cctab.putExtra("from", "Myaccount");
		// Started with startActivity rather than for a result, so the choice does not come back
		// through onActivityResult.
		owner.startActivity(cctab);

	}
}
