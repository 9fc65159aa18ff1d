/*
 * Builds the how-to-dial help as an AlertDialog with a help icon, the how_dial layout as its body
 * and a cancel button that dismisses the fragment through HowToDialCancelListener. It holds no
 * state, and each onCreateDialog call inflates a new layout.
 */
package com.taldeno.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.taldeno.R;

public final class HowToDialDialog extends SherlockDialogFragment {
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		String title = getResources().getString(R.string.howtodial);
		

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_menu_help)
		.setTitle(title)
		.setNegativeButton(R.string.cancel, new HowToDialCancelListener(this));
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View layout = inflater.inflate(R.layout.how_dial, null, false);
		// Fill references
		TextView tv=(TextView)layout.findViewById(R.id.txt_support);
		String email="support@voip-provider.example";
		tv.setText(email);
		
		// Finally, all view have been updated, just show the thing !
        return builder.setView(layout)
                .create();
	}
}
