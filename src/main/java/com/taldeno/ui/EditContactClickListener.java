/*
 * Click handler that builds a FavoritesDialog for the Tabfav screen, sets Tabfav as its owner and
 * shows it. Any exception while building or showing it is swallowed, so a failure leaves the
 * screen unchanged.
 */
package com.taldeno.ui;

import android.view.View;

final class EditContactClickListener
        implements View.OnClickListener
{
    EditContactClickListener(final Tabfav paramTabfav)
    {
        this.activity = paramTabfav;
    }

    public final void onClick(final View paramView)
    {
        try
        {
            FavoritesDialog fragment = new FavoritesDialog(this.activity);

            fragment.setOwnerActivity(this.activity);
            fragment.show();
        }
        catch (final Exception e)
        {
        }
    }

    final Tabfav activity;
}
