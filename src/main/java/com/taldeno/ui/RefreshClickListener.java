package com.taldeno.ui;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener 
{
	final Myaccount owner;
	
	RefreshClickListener(Myaccount paramMyaccount)
	{
		this.owner=paramMyaccount;
	}

	@Override
	public final void onClick(View v2) {
		// Hands the refresh to Myaccount.refreshAccount for the owning activity.
		Myaccount.refreshAccount(this.owner);
	}
}
