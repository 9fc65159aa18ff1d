/*
 * Keeps the active accounts registered with SipServer for as long as the service lives, and places
 * the calls that bound clients request through the binder. Every start command registers the
 * active rows. A broadcast always unregisters every account first, then either stops the service
 * or registers again, so registration is redone against the current table and STUN setting. Each
 * placed call is also written to the call log through DBProvider.
 */
package com.taldeno.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.taldeno.api.CallLogs;
import com.taldeno.api.SipProfile;
import com.taldeno.api.SipServiceInterface;
import com.taldeno.utils.AppLog;

import standin.SipServer;

/**
 * Registers the active accounts with the SIP server while it runs and places the dialer's calls.
 * ACTION_OUTGOING_UNREGISTER unregisters and stops it; ACTION_SIP_REQUEST_RESTART registers again
 * with the current settings.
 */
public class SipService extends Service {
	public static final String ACTION_OUTGOING_UNREGISTER = "com.taldeno.service.ACTION_OUTGOING_UNREGISTER";
	public static final String ACTION_SIP_REQUEST_RESTART = "com.taldeno.service.ACTION_SIP_REQUEST_RESTART";
	private static final String TAG = "SipService";

	private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering goes over all rows, not only the active ones, so an account made
			// inactive since the last registration is dropped as well.
			unregisterAccounts();
			if (ACTION_OUTGOING_UNREGISTER.equals(intent.getAction())) {
				stopSelf();
			} else {
				registerAccounts();
			}
		}
	};

	private final SipServiceInterface.Stub binder = new SipServiceInterface.Stub() {
		@Override
		public void makeCall(String callee, int accountId, Bundle options) {
			placeCall(callee, accountId);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(ACTION_OUTGOING_UNREGISTER);
		filter.addAction(ACTION_SIP_REQUEST_RESTART);
		// From Android 13 a receiver registered at runtime must state whether it is exported; this
		// one is not, so other apps cannot send it these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commandReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		registerAccounts();
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// recreated service gets onStartCommand again, so its accounts are registered again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(commandReceiver);
		unregisterAccounts();
		super.onDestroy();
	}

	private void registerAccounts() {
		// Read on each registration, so a restart broadcast picks up a changed STUN server.
		String stunServer = PreferenceManager.getDefaultSharedPreferences(this).getString("stun_server", "");
		Cursor c = getContentResolver().query(SipProfile.ACCOUNTS_URI, null,
				SipProfile.FIELD_ACTIVE + "=?", new String[] { "1" }, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			SipProfile account = new SipProfile(c);
			// The status is only logged, so a failed registration does not stop the loop over the
			// remaining accounts.
			int status = SipServer.register(account.accountId, account.regUri, account.username,
					account.password, account.expires, stunServer);
			AppLog.debug(TAG, "register " + account.accountId + ": " + status);
		}
		c.close();
	}

	private void unregisterAccounts() {
		Cursor c = getContentResolver().query(SipProfile.ACCOUNTS_URI, null, null, null, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			SipServer.unregister(new SipProfile(c).accountId);
		}
		c.close();
	}

	/**
	 * Calls sip:<callee>@<the account's registrar> from the account and logs the call.
	 */
	private void placeCall(String callee, long accountId) {
		SipProfile account = SipProfile.getProfileFromDbId(this, accountId);
		if (account == null) {
			AppLog.error(TAG, "No account " + accountId);
			return;
		}
		// Strips a leading sip: or sips: scheme; for example, a regUri of sips:host with callee
		// 123 gives the target sip:123@host.
		String server = account.regUri.replaceFirst("^sips?:", "");
		int status = SipServer.call(account.accountId, "sip:" + callee + "@" + server);
		AppLog.debug(TAG, "call " + callee + ": " + status);

		// The log row is written whatever status SipServer.call returned.
		ContentValues values = new ContentValues();
		values.put(CallLogs.FIELD_NUMBER, callee);
		values.put(CallLogs.FIELD_DATE, System.currentTimeMillis());
		values.put(CallLogs.FIELD_ACCOUNT_ID, accountId);
		getContentResolver().insert(CallLogs.CONTENT_URI, values);
	}
}
