/*
 * Builds the country list for one letter tab. It queries the country provider for names starting
 * with the "letter" extra and adds a table row per distinct name. Each row holds a flag image with
 * a CountrySelectClickListener and a name label with a CountryRowClickListener, both given that
 * country's row. Back reopens Register only when the screen was opened from it.
 */
package com.taldeno.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.taldeno.R;
import com.taldeno.toolbox.ContentLookup;
import com.taldeno.utils.AppLog;

public class CountryCode extends Activity {
	private ContentLookup dbHelper;
	private static String logTag = "CountryCode";
	/**
	 * Static, so each letter tab's instance overwrites the same table and code when it is created.
	 */
	private static String[][] allCountries = null;
	private static String selectedTelephonyCode;
	private static final String countriesUri = "content://com.taldeno.toolbox.databasecprovider/country";
	/**
	 * Static and replaced only when a "from" extra is present, so a value set by one launch stays
	 * for later ones.
	 */
	static String sourceActivity = "unknown";

	public void onBackPressed() {
		if(sourceActivity.equals("Register")) { 
			Intent i = new Intent(this, Register.class);
			startActivity(i);
		} 
		finish();
	}
	public void onCreate(Bundle savedInstanceSate) {
		AppLog.info(logTag,"create");
		super.onCreate(savedInstanceSate);
		setContentView(R.layout.country_code);
		Intent i = getIntent();
		if (i.getStringExtra("from") != null)
			sourceActivity = i.getStringExtra("from");
		TableLayout tl1 = (TableLayout)findViewById(R.id.tab_country); 
		dbHelper = new ContentLookup(this);
		Bundle extras = getIntent().getExtras();
		String tabselected = extras.getString("letter");
		Uri countriesSP = Uri.parse(countriesUri);			
		String[] columns = new String[]{ "name","ISOCode","telephonyCode"};
		// Countries whose name begins with the tab letter, sorted by name so that duplicate names
		// sit next to each other.
		Cursor cursor = this.getContentResolver().query(countriesSP, columns, "name like ?", new String[] { tabselected + "%" }, "name");		
		allCountries = dbHelper.cursorToTable(cursor, columns);
		if(allCountries == null) {
			AppLog.error(logTag,"allCountries is null, very bad");
		}
		else {
			String previousName = "";
			String imageName,countryName = "";
			for (String[] country : allCountries) {
				// Flag drawable name built from the lower-cased ISO code, e.g. "XY" gives
				// "flag_xy48".
				imageName = "flag_" + country[1].toLowerCase() + "48"; 
				countryName = country[0];
				selectedTelephonyCode = country[2];
				// A row repeating the previous name is skipped, which relies on the query's sort
				// by name.
				if (!previousName.equals(countryName)) {
					TableRow tr=new TableRow(this);
					tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					tr.setGravity(Gravity.CENTER_VERTICAL);
					ImageView iv = new ImageView(this);
					int resProv = getResources().getIdentifier(imageName, "drawable", getPackageName());
					// getIdentifier returns 0 when no drawable has that name, so the generic flag
					// is shown instead.
					if (resProv == 0)
						resProv = R.drawable.flag; // no logo
					iv.setImageResource(resProv);
					iv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					// The tag carries this row's telephony code.
					iv.setTag(selectedTelephonyCode);
					iv.setOnClickListener(new CountrySelectClickListener(
							this, country, iv));
					tr.addView(iv);

					TextView pn=new TextView(this);
					pn.setText(countryName);
					pn.setTextColor(Color.WHITE);
					pn.setTextSize(18);
					pn.setPadding(15, 0, 0, 0);
					pn.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					pn.setTag(selectedTelephonyCode);
					pn.setOnClickListener(new CountryRowClickListener(this,
									country, iv));
					tr.addView(pn);
					tl1.addView(tr, new TableLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}
				TableRow tr2 = new TableRow(this);
				tr2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				ImageView iv2 = new ImageView(this);
				tr2.addView(iv2);
				previousName = countryName;
			}
		} 
	}
}
