/*
 * Handles clicks on the Sim image in OtherAppsDialog, with the same steps as SimAppButtonListener.
 * Without a network it only warns with a long toast. With one it hides both Sim views, shows a
 * wait toast, views a fixed web address through ACTION_VIEW and closes the dialog.
 */
package com.taldeno.ui.help;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldeno.R;

final class SimAppImageListener implements View.OnClickListener {

	final OtherAppsDialog dialog;
	private final Button butSim;
    private final ImageView imageSim;
    
    SimAppImageListener(OtherAppsDialog dlg, final Button button, final ImageView image) {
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

			// The dialog closes whether or not an activity was found, since the catch above
			// ignores all exceptions.
			dialog.dismiss();
		}
	}

}
