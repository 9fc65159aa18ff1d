/*
 * Negative-button handler for OtherAppsDialog; because the onClick parameter shadows the field,
 * the fragment is dismissed through this.dialog.
 */
package com.taldeno.ui.help;

import android.content.DialogInterface;

final class OtherAppsCancelListener implements DialogInterface.OnClickListener{
	
	final OtherAppsDialog dialog;
    OtherAppsCancelListener(OtherAppsDialog dlg) {
    	dialog = dlg;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which ) {
    	this.dialog.dismiss();
    }
}
