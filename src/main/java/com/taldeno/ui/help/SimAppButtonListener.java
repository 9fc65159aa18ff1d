/*
 * Handles clicks on the Sim button in OtherAppsDialog. Offline it shows the no-network toast and
 * does nothing more. Online it hides the Sim button and image, shows a short wait toast, opens a
 * fixed web address through ACTION_VIEW and dismisses the dialog.
 */
package com.taldeno.ui.help;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldeno.R;

final class SimAppButtonListener implements View.OnClickListener {
	
	final OtherAppsDialog dialog;
	private final Button butSim;
    private final ImageView imageSim;
    
    SimAppButtonListener(OtherAppsDialog dlg, final Button button, final ImageView image) {
    	dialog = dlg;
    	butSim = button;
		imageSim = image;
    }
    
	@Override
	public final void onClick(View arg0) {
		if (!dialog.isNetworkAvailable())
		{
			Toast.makeText(dialog.getActivity(), R.string.nonet, Toast.LENGTH_LONG).show();
		}
		else
		{
			butSim.setVisibility(View.INVISIBLE);
			imageSim.setVisibility(View.INVISIBLE);

			Toast.makeText(dialog.getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();

			try {

				Uri uri = Uri.parse("https://market.android.com/details?id=com.example.simapp&feature=search_result");

				dialog.startActivity(new Intent(Intent.ACTION_VIEW,  uri));

			}
			catch (Exception e)
			{

			}

			// Reached even when the launch failed, because the empty catch absorbs any exception
			// from parse or startActivity.
			dialog.dismiss();
		}
	}

}
