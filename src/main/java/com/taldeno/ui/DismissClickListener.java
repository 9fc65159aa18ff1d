/*
 * Dialog button handler with an empty onClick, for a button that needs no action of its own.
 */
package com.taldeno.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final MyaccountCountryInfoClickListener owner;

    DismissClickListener(MyaccountCountryInfoClickListener paramMyaccountCountryInfoClickListener)
    {
      this.owner=paramMyaccountCountryInfoClickListener;
    }
    
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {}
}
