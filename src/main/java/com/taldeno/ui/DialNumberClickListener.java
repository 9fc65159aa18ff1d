/*
 * Click handler for a favorite's number text. It puts the number, with dashes removed, into
 * DialerFragment.pendingPrefix and then closes Tabfav.
 */
package com.taldeno.ui;

import android.view.View;

import com.taldeno.ui.dialpad.DialerFragment;

final class DialNumberClickListener
        implements View.OnClickListener
{
    DialNumberClickListener(final Tabfav paramTabfav, final String paramString)
    {
        this.activity = paramTabfav;
        this.number = paramString;
    }

    public final void onClick(final View paramView)
    {
        // Unlike the icon handler, this one has no try block, so exceptions propagate.
        DialerFragment.pendingPrefix = this.number.replace("-", "");
        this.activity.finish();
    }

    final Tabfav activity;
    private final String number;
}
