/*
 * Maps the checked voice preset radio to a seek bar position and moves the bar there. It saves
 * that position as "skbProgr", together with "voiceopt" computed by Myaccount.progressToPitch.
 */
package com.taldeno.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class VoiceOptionClickListener implements View.OnClickListener 
{
	final Myaccount owner;

	VoiceOptionClickListener(Myaccount paramMyaccount)
	{
		this.owner=paramMyaccount;
	}

	@Override
	public final void onClick(View v) {
		this.owner.prefs = PreferenceManager.getDefaultSharedPreferences(this.owner.activityContext);
		SharedPreferences.Editor edit = this.owner.prefs.edit();
		// Kept when none of the four tested radios is checked, for example when deepRadio is on.
		int progress = 200;

		if (this.owner.scarryRadio.isChecked()) {
			progress = 350;
		} else if (this.owner.normalRadio.isChecked()) {
			progress = 500;
		} else if (this.owner.funnyRadio.isChecked()) {
			progress = 600;
		} else if (this.owner.chipmunkRadio.isChecked()) {
			progress = 750;
		}

		this.owner.pitchSeekBar.setProgress(progress);
		
		edit.putInt("skbProgr", progress);
		edit.putFloat("voiceopt", Myaccount.progressToPitch(progress));
		edit.commit();
	}
}
