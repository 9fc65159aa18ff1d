/*
 * Negative-button handler for HowToDialDialog; the onClick parameter shadows the field, so the
 * fragment is reached through this.dialog.
 */
package com.taldeno.ui.help;

import android.content.DialogInterface;

final class HowToDialCancelListener implements DialogInterface.OnClickListener {
	final HowToDialDialog dialog;
    HowToDialCancelListener(HowToDialDialog dlg) {
    	dialog = dlg;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which ) {
    	this.dialog.dismiss();
    }
}
