/*
 * Clears the favourite field that matches the tapped delete icon, found by comparing the clicked
 * view's id with the five icon ids.
 */
package com.taldeno.ui;

import android.view.View;
import android.widget.EditText;

import com.taldeno.R;

final class FavClearClickListener implements View.OnClickListener 
{
	final FavoritesDialog owner;

	FavClearClickListener(FavoritesDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Any throw in here is swallowed, and the click then just returns.
		try {
			EditText f1 = (EditText)this.owner.findViewById(R.id.etx_fav1);
			EditText f2 = (EditText)this.owner.findViewById(R.id.etx_fav2);
			EditText f3 = (EditText)this.owner.findViewById(R.id.etx_fav3);
			EditText f4 = (EditText)this.owner.findViewById(R.id.etx_fav4);
			EditText f5 = (EditText)this.owner.findViewById(R.id.etx_fav5);
			
			int buid = v.getId();
			if (buid==R.id.deluser1){
				f1.setText("");
			} else if (buid==R.id.deluser2){
				f2.setText("");
			} else if (buid==R.id.deluser3){
				f3.setText("");
			} else if (buid==R.id.deluser4){
				f4.setText("");
			} else {
				f5.setText("");
			}
		} catch (Exception e){}
	}
}
