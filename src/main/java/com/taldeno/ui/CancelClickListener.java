/*
 * Click handler for the Tabfav screen's cancel button that closes the activity and ignores any
 * exception raised by finish().
 */
package com.taldeno.ui;

import android.view.View;

final class CancelClickListener
        implements View.OnClickListener
{
    CancelClickListener(final Tabfav paramTabfav)
    {
        this.activity = paramTabfav;
    }

    public final void onClick(final View paramView)
    {
        try
        {
            this.activity.finish();
        }
        catch (final Exception e)
        {
        }
    }

    final Tabfav activity;
}
