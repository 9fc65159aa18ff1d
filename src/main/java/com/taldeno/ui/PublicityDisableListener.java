/*
 * Dialog button handler that sets the boolean preference "simpub" to true. It makes the same
 * preference write as PublicityOkListener but opens no further dialog.
 */
package com.taldeno.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class PublicityDisableListener
        implements DialogInterface.OnClickListener
{


    PublicityDisableListener(SipHome sipHome, SharedPreferences pref)
    {
        home = sipHome;
        preferences = pref;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("simpub", true);
        // commit() writes the preference synchronously before onClick returns.
        editor.commit();
    }

    final SipHome home;
    private final SharedPreferences preferences;

}
