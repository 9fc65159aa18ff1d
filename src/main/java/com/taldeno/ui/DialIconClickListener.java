/*
 * Click handler for a favorite's phone icon. It removes dashes from the number, stores it in
 * DialerFragment's static pendingPrefix and closes Tabfav, ignoring any exception.
 */
package com.taldeno.ui;

import android.view.View;

import com.taldeno.ui.dialpad.DialerFragment;

final class DialIconClickListener
        implements View.OnClickListener
{
    DialIconClickListener(final Tabfav paramTabfav, final String paramString)
    {
        this.activity = paramTabfav;
        this.number = paramString;
    }

    public final void onClick(final View paramView)
    {
        try
        {
            // Example: "555-12-34" is stored as "5551234".
            DialerFragment.pendingPrefix = this.number.replace("-", "");
            this.activity.finish();
        }
        catch (final Exception e)
        {
        }
    }

    final Tabfav activity;
    private final String number;
}
