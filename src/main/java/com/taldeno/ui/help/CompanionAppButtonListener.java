/*
 * Handles clicks on the companion-app button in OtherAppsDialog. With no network it shows a long
 * no-network toast and leaves the dialog open. Otherwise it hides the button and its image, shows
 * a short wait toast, opens a fixed web address with an ACTION_VIEW intent and dismisses the
 * dialog.
 */
package com.taldeno.ui.help;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldeno.R;

final class CompanionAppButtonListener implements View.OnClickListener {

	final OtherAppsDialog dialog;
	private final Button butTapp;
    private final ImageView imageTapp;
    
    CompanionAppButtonListener(OtherAppsDialog dlg, final Button butTapp, final ImageView imageTapp) {
    	dialog = dlg;
    	this.butTapp = butTapp;
		this.imageTapp = imageTapp;
    }
    
	@Override
	public final void onClick(View arg0) {
		if (!dialog.isNetworkAvailable())
		{
			Toast.makeText(dialog.getActivity(), R.string.nonet, Toast.LENGTH_LONG).show();
		}
		else
		{
			butTapp.setVisibility(View.INVISIBLE);
			imageTapp.setVisibility(View.INVISIBLE);

			Toast.makeText(dialog.getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();

			try {

				Uri uri = Uri.parse("https://market.android.com/details?id=com.example.companionapp&feature=search_result");

				dialog.startActivity(new Intent(Intent.ACTION_VIEW,  uri));

			}
			catch (Exception e)
			{

			}
			// Runs even if the intent failed, because the catch above discards every exception
			// from parsing or launching.
			dialog.dismiss();
		}
	}

}
