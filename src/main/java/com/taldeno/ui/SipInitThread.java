/*
 * Background thread whose run method only calls SipHome.prepareDatabase for the given activity,
 * keeping that work off the calling thread.
 */
package com.taldeno.ui;

final class SipInitThread extends Thread
{
    SipInitThread(final SipHome paramSipHome)
    {
        super();
        this.home = paramSipHome;
    }

    public final void run()
    {
        SipHome.prepareDatabase(home);
    }

    final SipHome home;
}
