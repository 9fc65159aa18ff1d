/*
 * Hosts the country picker as 26 tabs, one CountryCode activity per letter from A to Z. Each tab
 * gets its letter and any "from" extra, and tab A is shown first.
 */
package com.taldeno.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.taldeno.R;

public class CountryCodeTab extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_account);
		TabHost tabHost = getTabHost();
		Intent i = getIntent();
		String  sourceActivity = i.getStringExtra("from");

		// One tab per letter from A to Z
		int nbtabs = 26;
		for(int ii = 0; ii < nbtabs; ii++ ) {
			Intent intent = new Intent().setClass(this, CountryCode.class);
			// 65 is the char code of 'A', so ii = 2 gives "C".
			String letter = "" + (char) (65+ii);
			intent.putExtra("letter", letter);
			if(sourceActivity != null)
				intent.putExtra("from", sourceActivity);
			tabHost.addTab(tabHost.newTabSpec(letter).setIndicator(letter).setContent(intent));
		}
		tabHost.setCurrentTabByTag("A");
		}

}
