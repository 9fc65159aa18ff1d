/*
 * Closes the favourites dialog without saving, so the stored favourites stay as they were.
 */
package com.taldeno.ui;

import android.view.View;

final class FavCancelClickListener implements View.OnClickListener 
{
	final FavoritesDialog owner;

	FavCancelClickListener(FavoritesDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.owner.dismiss();
	}
}
