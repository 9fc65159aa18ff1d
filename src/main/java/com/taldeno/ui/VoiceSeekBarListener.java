/*
 * Saves every seek bar change as "skbProgr" and "voiceopt", then checks the preset radio that
 * matches the new value.
 */
package com.taldeno.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

final class VoiceSeekBarListener implements SeekBar.OnSeekBarChangeListener 
{
	final Myaccount owner;
	
	VoiceSeekBarListener(Myaccount paramMyaccount)
	{
		this.owner=paramMyaccount;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is not read, so changes set from code are saved too.
		this.owner.prefs = PreferenceManager.getDefaultSharedPreferences(this.owner.activityContext);
		SharedPreferences.Editor edit = this.owner.prefs.edit();
		edit.putInt("skbProgr", progress);
		edit.putFloat("voiceopt", Myaccount.progressToPitch(progress));
		edit.commit();
		
		if (progress == 200) {
			this.owner.deepRadio.setChecked(true);
		} else if (progress == 350) {
			this.owner.scarryRadio.setChecked(true);
		} else if (progress == 500) {
			this.owner.normalRadio.setChecked(true);
		} else if (progress == 600) {
			this.owner.funnyRadio.setChecked(true);
		} else if (progress == 750) {
			this.owner.chipmunkRadio.setChecked(true);
		} else {
			// Any value between presets, e.g. 420, checks hiddenRadio instead of a preset.
			this.owner.hiddenRadio.setChecked(true);
		}
	}

	/**
	 * Touch start and end need no handling, since saving happens on each change.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
