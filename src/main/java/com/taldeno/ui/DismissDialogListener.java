/*
 * Dialog button handler that only dismisses the dialog; the SipHome reference it stores is not
 * read here.
 */
package com.taldeno.ui;

import android.content.DialogInterface;

final class DismissDialogListener
        implements DialogInterface.OnClickListener
{


    DismissDialogListener(SipHome sipHome)
    {
        home = sipHome;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }

    final SipHome home;

}
