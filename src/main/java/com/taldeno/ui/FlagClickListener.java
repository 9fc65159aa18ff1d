/*
 * Click handler for the flag on the registration screen. It logs the click and starts
 * CountryCodeTab, tagging the intent with the extra "from" set to "Register".
 */
package com.taldeno.ui;

import android.content.Intent;
import android.view.View;

import com.taldeno.utils.AppLog;

final class FlagClickListener
        implements View.OnClickListener
{
    FlagClickListener(final Register paramRegister)
    {
        this.register = paramRegister;
    }

    public final void onClick(final View paramView)
    {
        AppLog.debug(Register.TAG, "flag clicked");
        Intent countrySelectIntent = new Intent(register.context, CountryCodeTab.class);
        countrySelectIntent.putExtra("from", "Register");
        register.startActivity(countrySelectIntent);
        // Register is finished rather than left on the back stack under the country screen.
        register.finish();
    }

    final Register register;
}
