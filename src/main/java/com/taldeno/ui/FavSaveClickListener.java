/*
 * Saves the five favourite fields into default shared preferences as "fav1" to "fav5". It then
 * starts the Tabfav screen, finishes the dialog's owner activity and closes the dialog.
 */
package com.taldeno.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.taldeno.R;

final class FavSaveClickListener implements View.OnClickListener 
{    
	final FavoritesDialog owner;

	FavSaveClickListener(FavoritesDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(View v) {
		try{
			EditText f1 = (EditText)this.owner.findViewById(R.id.etx_fav1);
			EditText f2 = (EditText)this.owner.findViewById(R.id.etx_fav2);
			EditText f3 = (EditText)this.owner.findViewById(R.id.etx_fav3);
			EditText f4 = (EditText)this.owner.findViewById(R.id.etx_fav4);
			EditText f5 = (EditText)this.owner.findViewById(R.id.etx_fav5);
			String fav1 = f1.getText().toString();
			String fav2 = f2.getText().toString();
			String fav3 = f3.getText().toString();
			String fav4 = f4.getText().toString();
			String fav5 = f5.getText().toString();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.owner.context);
			SharedPreferences.Editor edit = prefs.edit();

			// A value is stored only when it is longer than six characters or empty. For example,
			// "1234567" is saved and "" clears the slot, but "12345" is skipped and the old stored
			// value stays.
			if (fav1.length() > 6 || fav1.equals("")){
				edit.putString("fav1", fav1);
			}
			if (fav2.length() > 6 || fav2.equals("")){
				edit.putString("fav2", fav2);
			}
			if (fav3.length() > 6 || fav3.equals("")){
				edit.putString("fav3", fav3);
			}
			if (fav4.length() > 6 || fav4.equals("")){
				edit.putString("fav4", fav4);
			}
			if (fav5.length() > 6 || fav5.equals("")){
				edit.putString("fav5", fav5);
			}
			edit.commit();

			// The commit has already finished before Tabfav starts.
			Intent localIntent = new Intent(this.owner.context, Tabfav.class);
			this.owner.context.startActivity(localIntent);
			this.owner.getOwnerActivity().finish();
		} catch (Exception e){}
		
		// Outside the try, so the dialog closes even when saving or navigation throws.
		this.owner.dismiss();
	}
}
