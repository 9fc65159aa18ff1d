/*
 * Click handler for the contact-name line under a favorite. It has the same effect as tapping the
 * number: it puts the dash-free number into DialerFragment.pendingPrefix and finishes Tabfav.
 */
package com.taldeno.ui;

import android.view.View;

import com.taldeno.ui.dialpad.DialerFragment;

final class DialSubtitleClickListener
        implements View.OnClickListener
{
    DialSubtitleClickListener(final Tabfav paramTabfav, final String paramString)
    {
        this.activity = paramTabfav;
        this.number = paramString;
    }

    public final void onClick(final View paramView)
    {
        DialerFragment.pendingPrefix = this.number.replace("-", "");
        this.activity.finish();
    }

    final Tabfav activity;
    private final String number;
}
