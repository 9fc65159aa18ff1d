/*
 * Shows one group of preferences, chosen by the "preference_type" intent extra. That one number
 * selects the layout, the extra preference keys, the initialisation done through PrefsHelper and
 * the window title. The Up button closes the activity.
 */
package com.taldeno.ui.prefs.cupcake;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.taldeno.R;
import com.taldeno.ui.prefs.BasePrefsActivity;
import com.taldeno.ui.prefs.PrefsHelper;

public class PrefsLoaderActivity extends BasePrefsActivity {

	/**
	 * A missing extra gives 0. Type 0 maps to the media title in onCreate.
	 */
	private int getPreferenceType() {
        return getIntent().getIntExtra("preference_type", 0);
    }
	
	@Override 
	protected final int getPreferenceLayout() {
    	return PrefsHelper.getLayoutForType(getPreferenceType());
    }
	 
	@Override
    protected final void addPreferenceKeys() {
        // Type 20 is the only one that adds a key, "stun_server". Every other type adds nothing
        // here.
        switch (getPreferenceType()) {
            case 20:
                addPreferenceKey("stun_server");
                break;
            default:
                break;
        }
    }
	
	@Override
    protected final void initPreferences() {
    	super.initPreferences();
    	 // This runs after the base initialisation, so the type-specific setup in PrefsHelper
    	 // comes on top of it.
    	 PrefsHelper.initPreferencesForType(this, this, getPreferenceType());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        int title = 0;
        
        switch(getPreferenceType()){
	        case 20:
	            title = R.string.prefs_network;
	            break;
	        case 40:
	            title = R.string.prefs_calls;
	            break;
	        case 0:
	            title = R.string.prefs_media;
	            break;
	        case 60: 
	            title = R.string.prefs_ui; 
	            break;
        
	        case 1:
	            title = R.string.codecs_band_types;
	            break;
	        case 2:
	            title = R.string.audio_troubleshooting;
	            break;
	        case 21:
	            title = R.string.keep_alive_interval;
	            break;
	        
	        case 23:
	            title = R.string.sip_protocol;
	            break;
	        case 22:
	            title = R.string.secure_transport;
	            break;
	        }
        setTitle(title);
        
        // The support action bar may be absent, so Up is enabled only when there is one.
        ActionBar ab = getSupportActionBar();
        if(ab != null){
    	    ab.setDisplayHomeAsUpEnabled(true);
        } 
	}
	
	/**
	 * The home item closes this screen. Every other item returns false, which leaves it unhandled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return false;
    } 
}
