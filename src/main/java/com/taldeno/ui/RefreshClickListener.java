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
		// Asks Myaccount to confirm deleting the call history.
		Myaccount.confirmDeleteCalls(this.owner);
	}
}
