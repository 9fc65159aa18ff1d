/*
 * Dialog for editing five favourite entries kept in default shared preferences under "fav1" to
 * "fav5". onCreate loads the stored values into five text fields, using empty text when a value is
 * absent. It wires save to FavSaveClickListener and cancel to FavCancelClickListener. Each of the
 * five delete icons gets its own FavClearClickListener, which picks its field by the icon's id.
 */
package com.taldeno.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.taldeno.R;

public final class FavoritesDialog extends Dialog
{
	/**
	 * Read by FavSaveClickListener for preferences and to start Tabfav.
	 */
	Context context;

	public FavoritesDialog(Context ctx) {
		super(ctx);
		this.context = ctx;
		// Done in the constructor, before onCreate sets the content view, because window features
		// must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so the findViewById calls below find the layout's views.
		setContentView(R.layout.addfav);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String Fav1 = prefs.getString("fav1", "");
		String Fav2 = prefs.getString("fav2", "");
		String Fav3 = prefs.getString("fav3", "");
		String Fav4 = prefs.getString("fav4", "");
		String Fav5 = prefs.getString("fav5", "");

		Button butOK = (Button)findViewById(R.id.butsave);
		butOK.setOnClickListener(new FavSaveClickListener(this));
		Button butCancel = (Button)findViewById(R.id.butcancel);
		butCancel.setOnClickListener(new FavCancelClickListener(this));
		
		ImageView du1 = (ImageView)findViewById(R.id.deluser1);
		ImageView du2 = (ImageView)findViewById(R.id.deluser2);
		ImageView du3 = (ImageView)findViewById(R.id.deluser3);
		ImageView du4 = (ImageView)findViewById(R.id.deluser4);
		ImageView du5 = (ImageView)findViewById(R.id.deluser5);
		du1.setOnClickListener(new FavClearClickListener(this));
		du2.setOnClickListener(new FavClearClickListener(this));
		du3.setOnClickListener(new FavClearClickListener(this));
		du4.setOnClickListener(new FavClearClickListener(this));
		du5.setOnClickListener(new FavClearClickListener(this));
		
		EditText f1 = (EditText)findViewById(R.id.etx_fav1);
		EditText f2 = (EditText)findViewById(R.id.etx_fav2);
		EditText f3 = (EditText)findViewById(R.id.etx_fav3);
		EditText f4 = (EditText)findViewById(R.id.etx_fav4);
		EditText f5 = (EditText)findViewById(R.id.etx_fav5);
		
		f1.setText(Fav1);
		f2.setText(Fav2);
		f3.setText(Fav3);
		f4.setText(Fav4);
		f5.setText(Fav5);
	}
}
