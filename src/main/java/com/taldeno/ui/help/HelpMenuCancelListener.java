/*
 * Negative-button handler that dismisses the owning HelpMenuDialog fragment, not just the
 * DialogInterface passed to onClick.
 */
package com.taldeno.ui.help;

import android.content.DialogInterface;

final class HelpMenuCancelListener implements DialogInterface.OnClickListener {
	final HelpMenuDialog helpDialog;
    HelpMenuCancelListener(HelpMenuDialog helpDlg) {
    	helpDialog = helpDlg;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which ) {
    	helpDialog.dismiss();
    }
}
