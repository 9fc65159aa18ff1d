/*
 * Handles clicks on the Ycb button in OtherAppsDialog, using the download URL the dialog passes
 * in. Offline it shows the no-network toast and returns. Online it hides the Ycb button and image,
 * shows a wait toast, views the URL through ACTION_VIEW and dismisses the dialog.
 */
package com.taldeno.ui.help;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldeno.R;

final class YcbButtonListener implements View.OnClickListener {
	
	final OtherAppsDialog dialog;
	private final Button butYcb;
    private final ImageView imageYcb;
    private final String downloadUrl;
    
    YcbButtonListener(OtherAppsDialog dlg, final Button button, final ImageView image, String url) {
    	dialog = dlg;
    	butYcb = button;
		imageYcb = image;
		downloadUrl = url;
    }
    
	@Override
	public final void onClick(View arg0) {
		if (!dialog.isNetworkAvailable())
		{
			Toast.makeText(dialog.getActivity(), R.string.nonet, Toast.LENGTH_LONG).show();
		}
		else
		{
			butYcb.setVisibility(View.INVISIBLE);
			imageYcb.setVisibility(View.INVISIBLE);

			Toast.makeText(dialog.getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();

			try {

				Uri uri = Uri.parse(downloadUrl);

				// If no activity can handle the URI, startActivity throws
				// ActivityNotFoundException, which the empty catch absorbs before the dialog
				// closes.
				dialog.startActivity(new Intent(Intent.ACTION_VIEW,  uri));

			}
			catch (Exception e)
			{

			}

			dialog.dismiss();
		}
	}

}
