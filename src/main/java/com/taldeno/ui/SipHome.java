/*
 * Routes the launch. With no saved username it hands over to Register and finishes. Otherwise it
 * shows the dialer fragment and at most one dialog, chosen from three preference flags in priority
 * order. It then starts two threads, one unpacking the country database and one starting the SIP
 * service. The static helpers are the work those threads run.
 */
package com.taldeno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.taldeno.R;
import com.taldeno.toolbox.DatabaseCProvider;
import com.taldeno.ui.dialpad.DialerFragment;
import com.taldeno.utils.AppLog;

import java.io.IOException;

/**
 * The start: the dialer, for a registered device; else the registration screen. It unpacks the
 * country database and starts the SIP service in the background, and shows at most one dialog:
 * the account notice after a registration, the help prompt after a disconnect, else the other
 * apps until the user answered once.
 */
public class SipHome extends SherlockFragmentActivity {
	private DialerFragment dialerFragment;

	/** SipInitThread's work. */
	static void prepareDatabase(Context context) {
		try {
			DatabaseCProvider.prepareDatabase(context);
		} catch (IOException e) {
			AppLog.exception("SipHome", "Can't unpack the country database", e);
		}
	}

	/** SipServiceStartThread's work once the service was asked to start: the quit is over. */
	static void onServiceStarted(SipHome home) {
		// commit blocks until the preference is written; it runs on SipServiceStartThread, off the
		// main thread.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("has_been_quit", false).commit();
	}

	public Fragment getDialerFragment() {
		return dialerFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String username = prefs.getString("username", "");
		if (username.equals("")) {
			startActivity(new Intent(this, Register.class));
			// Finishing and returning leaves dialerFragment null and skips both threads, so
			// nothing starts before registration.
			finish();
			return;
		}
		setContentView(R.layout.siphome);
		// After a recreation the fragment manager has already restored the tagged fragment, so it
		// is reused rather than added a second time.
		dialerFragment = (DialerFragment) getSupportFragmentManager().findFragmentByTag("dialer");
		if (dialerFragment == null) {
			dialerFragment = new DialerFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.dialer, dialerFragment, "dialer").commit();
		}
		if (prefs.getBoolean("info_just_changed", false)) {
			// The flag is cleared before the dialog shows, so the notice appears only on the first
			// launch after it was set.
			prefs.edit().putBoolean("info_just_changed", false).commit();
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.acct_ready)
					.setPositiveButton(R.string.ok, new DismissDialogListener(this)).show();
		} else if (prefs.getBoolean("has_been_quit", false)) {
			new HelpPromptDialog(this, username).show();
		} else if (!prefs.getBoolean("simpub", false)) {
			new AlertDialog.Builder(this).setTitle(R.string.other_apps).setMessage(R.string.publicity)
					.setPositiveButton(R.string.ok, new PublicityOkListener(this, prefs))
					.setNegativeButton(R.string.publicity_never, new PublicityDisableListener(this, prefs)).show();
		}
		// Both threads start on every onCreate; prepareDatabase returns at once when the file
		// already exists.
		new SipInitThread(this).start();
		new SipServiceStartThread(this, "SipServiceStart").start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null when onCreate sent the user to Register.
		if (dialerFragment != null) {
			dialerFragment.onChanged(true);
		}
	}
}
