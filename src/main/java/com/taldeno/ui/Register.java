/*
 * Fills in the registration screen. It settles on a country code, shows that country's name and
 * flag from the country database and the app's resources, and wires the flag, the name, the info
 * icon and the register button to their listeners. The country falls back one source at a time,
 * each step taken only when the one before gave nothing.
 */
package com.taldeno.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldeno.R;
import com.taldeno.toolbox.ContentLookup;

import java.util.Locale;

/**
 * Registers this device with the provider. The country is the one picked in the country list
 * ("isocountry"), else the saved one, else the SIM's or the locale's.
 */
public class Register extends Activity {
	static final String TAG = "Register";

	Context context = this;
	String countryCode;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		String iso = getIntent().getStringExtra("isocountry");
		// A null extra counts as missing, and the preference lookup's default keeps iso non-null
		// from here on.
		if (iso == null || iso.equals("")) {
			iso = PreferenceManager.getDefaultSharedPreferences(this).getString("isoctry", "");
		}
		if (iso.equals("")) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// Whichever source gives the code, it is upper-cased once below; the database query
			// uses it upper-case and the flag name uses it lower-case.
			iso = tm != null && tm.getSimCountryIso() != null ? tm.getSimCountryIso() : "";
		}
		if (iso.equals("")) {
			iso = Locale.getDefault().getCountry();
		}
		countryCode = iso.toUpperCase(Locale.US);

		TextView name = (TextView) findViewById(R.id.tx_ctryname);
		ImageView flag = (ImageView) findViewById(R.id.img_ctryflag);
		String countryName = new ContentLookup(this).queryFirstColumn("country", new String[] { "name" },
				"ISOCode=?", new String[] { countryCode });
		// "0" is queryFirstColumn's miss; in that case the layout's own text stays.
		if (!countryName.equals("0")) {
			name.setText(countryName);
		}
		// Example: GB looks up the drawable flag_gb48; getIdentifier gives 0 when there is none,
		// and the generic flag is shown instead.
		int flagRes = getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.US) + "48",
				"drawable", getPackageName());
		flag.setImageResource(flagRes != 0 ? flagRes : R.drawable.flag);

		FlagClickListener flagListener = new FlagClickListener(this);
		flag.setOnClickListener(flagListener);
		name.setOnClickListener(flagListener);
		findViewById(R.id.img_whatisctry).setOnClickListener(new CountryInfoClickListener(this));
		Button register = (Button) findViewById(R.id.register);
		register.setOnClickListener(new RegisterClickListener(this, register));
	}
}
