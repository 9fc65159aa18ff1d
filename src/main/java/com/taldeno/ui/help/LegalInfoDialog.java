/*
 * Shows legal information in an AlertDialog whose body is a WebView loading a bundled HTML asset.
 * A cancel button dismisses the fragment through LegalInfoCancelListener. The help menu's legal
 * row opens it, and it holds no state.
 */
package com.taldeno.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.taldeno.R;

public final class LegalInfoDialog extends SherlockDialogFragment {
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_menu_gallery)
		.setTitle(R.string.legal_information)
		.setNegativeButton(R.string.cancel, new LegalInfoCancelListener(this));
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View layout = inflater.inflate(R.layout.legal_information, null, false);
		// Fill references
		WebView wv = (WebView)layout.findViewById(R.id.webview);
		
		// The android_asset scheme reads from the app's packaged assets, so legal.html must ship
		// there and no network is needed.
		wv.loadUrl("file:///android_asset/legal.html");
		
		// Finally, all view have been updated, just show the thing !
        return builder.setView(layout)
                .create();
	}
}
