/*
 * Dialog button handler whose onClick does nothing, so pressing the button only triggers the
 * AlertDialog's own dismissal. The stored listener reference is not used.
 */
package com.taldeno.ui;

import android.content.DialogInterface;

final class EmptyDialogClickListener
        implements DialogInterface.OnClickListener
{
    EmptyDialogClickListener(final CountryInfoClickListener paramCountryInfoClickListener)
    {
        this.owner = paramCountryInfoClickListener;
    }

    public final void onClick(final DialogInterface paramDialogInterface, final int paramInt)
    {
    }

    final CountryInfoClickListener owner;
}
