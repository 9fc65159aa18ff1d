/*
 * Dialog button handler that stores "simpub" as true in preferences. It then shows an
 * OtherAppsDialog through SipHome's support fragment manager under the tag "other".
 */
package com.taldeno.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.taldeno.ui.help.OtherAppsDialog;

final class PublicityOkListener
        implements DialogInterface.OnClickListener
{


    PublicityOkListener(SipHome sipHome, SharedPreferences pref)
    {
        home = sipHome;
        preferences = pref;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("simpub", true);
        // The synchronous commit means the flag is already saved when the next dialog is shown.
        editor.commit();
        OtherAppsDialog.newInstance().show(home.getSupportFragmentManager(), "other");
    }

    final SipHome home;
    private final SharedPreferences preferences;

}
