/*
 * Activity that shows the weird_wc layout, opened from the help menu's regular-calls row. Any
 * options item, including the home/up button enabled in onStart, starts SipHome and finishes this
 * activity.
 */
package com.taldeno.ui.help;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.taldeno.R;
import com.taldeno.ui.SipHome;
import com.taldeno.utils.AppLog;

public class WeirdWC extends SherlockFragmentActivity
{
	private static String logTag = "WeirdWC";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppLog.verbose(logTag, "onCreate()");
				
		setContentView(R.layout.weird_wc);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
        // Every item is handled the same way, and returning true keeps any item from reaching
        // default handling.
        startActivity(new Intent(WeirdWC.this, SipHome.class));
        finish();

        return true;
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
