/*
 * Named background thread that starts the SIP service by its action name, passing SipHome as the
 * "outgoing_activity" component, and then calls SipHome.onServiceStarted.
 */
package com.taldeno.ui;

import android.content.ComponentName;
import android.content.Intent;

final class SipServiceStartThread extends Thread
{
    SipServiceStartThread(SipHome sipHome, String name)
    {
        super(name);
        this.home = sipHome;
    }

    public final void run()
    {
        Intent intent = new Intent("com.taldeno.service.SipService");
        // Limiting the intent to this app's own package keeps the action from resolving to another
        // app's service.
        intent.setPackage(home.getPackageName());
        intent.putExtra("outgoing_activity", new ComponentName(home, SipHome.class));
        home.startService(intent);
        SipHome.onServiceStarted(home);
    }

    final SipHome home;
}
