/*
 * Call history list screen with an action-bar Home arrow. Each resume starts a CallHistoryTask on
 * this activity, and any options item goes to SipHome and finishes.
 */
package com.taldeno.ui;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

public class CallHistory extends SherlockListActivity {
	
	Context activityContext = this;
	CallRowAdapter adapter;
 
	@Override
	protected void onStart() {
	    super.onStart();
	    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public boolean onOptionsItemSelected (MenuItem item)
	{ startActivity (new Intent (activityContext, SipHome.class));
	  finish();
	  return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen reloads the list. The task is given
		// an empty array.
		new CallHistoryTask(this).execute(new String[0]);
	}
}
