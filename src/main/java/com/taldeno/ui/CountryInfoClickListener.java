/*
 * Click handler on the registration screen that opens a cancelable alert titled with the country
 * string and showing the country info message. Its only OK button uses a listener that does
 * nothing, so the button just closes the dialog.
 */
package com.taldeno.ui;

import android.app.AlertDialog;
import android.view.View;

import com.taldeno.R;

final class CountryInfoClickListener
        implements View.OnClickListener
{
    CountryInfoClickListener(final Register paramRegister)
    {
        this.register = paramRegister;
    }

    public final void onClick(final View paramView)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.register.context);

        builder.setTitle(this.register.getResources().getString(R.string.country));
        builder.setMessage(this.register.getResources().getString(R.string.my_country_info));
        // An icon id of 0 means no icon is shown in the title.
        builder.setIcon(0);
        builder.setCancelable(true);
        builder.setNeutralButton(android.R.string.ok, new EmptyDialogClickListener(this));
        builder.show();
    }

    final Register register;
}
