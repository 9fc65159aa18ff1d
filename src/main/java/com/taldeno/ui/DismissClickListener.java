package com.taldeno.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final CountryInfoClickListener2 owner;

    DismissClickListener(CountryInfoClickListener2 paramCountryInfoClickListener2)
    {
      this.owner=paramCountryInfoClickListener2;
    }
    
    /**
     * There is nothing to do here, because AlertDialog closes itself after any of its buttons is
     * pressed.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {}
}
