/*
 * Negative-button handler for LegalInfoDialog; this.dialog is used because the onClick parameter
 * hides the field of the same name.
 */
package com.taldeno.ui.help;

import android.content.DialogInterface;

final class LegalInfoCancelListener implements DialogInterface.OnClickListener {
	final LegalInfoDialog dialog;
    LegalInfoCancelListener(LegalInfoDialog dlg) {
    	dialog = dlg;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which ) {
    	this.dialog.dismiss();
    }
}
