/*
 * Shows Myaccount's explanation of the country setting as a dialog when the info view is clicked,
 * with its title and message read from Myaccount's resources.
 */
package com.taldeno.ui;

import android.app.AlertDialog;
import android.view.View;

import com.taldeno.R;

final class MyaccountCountryInfoClickListener implements View.OnClickListener 
{
	final Myaccount owner;

	MyaccountCountryInfoClickListener(Myaccount paramMyaccount) {
		this.owner = paramMyaccount;
	}

	public final void onClick(View paramView)
	{
		// Cancelable info dialog about the country setting. Its neutral button only closes it.
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(owner.activityContext);
		localBuilder.setTitle(owner.getResources().getString(R.string.country));
		localBuilder.setMessage(owner.getResources().getString(R.string.my_country_info));
		localBuilder.setIcon(0);
		localBuilder.setCancelable(true);
		// DismissClickListener is handed this click listener rather than the dialog, which does
		// not exist until show() builds it.
		localBuilder.setNeutralButton(android.R.string.ok, new DismissClickListener(this));
		localBuilder.show();
	}
}
