/*
 * Registers the device with a web service in the background and, on success, creates a SIP account
 * and opens the home screen. registerAccount reads the phone's line number unless a feature flag
 * disables it. It sends that number with the client id from RegisterClickListener as a GET request
 * and maps the reply to the client id, "KO" or an empty string. onPostExecute dismisses the
 * progress dialog the listener opened, then branches on that value. "KO" shows an error and closes
 * the screen, and empty shows a no-network message. Anything else is saved to preferences, becomes
 * a SipProfile inserted through the accounts content provider, and leads to SipHome.
 */
package com.taldeno.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.taldeno.R;
import com.taldeno.api.SipProfile;
import com.taldeno.toolbox.ClientIdProvider;
import com.taldeno.toolbox.CredentialsHolder;
import com.taldeno.utils.AppLog;
import com.taldeno.utils.FeatureFlags;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class RegisterTask extends AsyncTask {
	/**
	 * Gives both the background step and the main-thread step access to the Register screen's
	 * context, dialog and country code.
	 */
	final RegisterClickListener clickListener;
	
	RegisterTask(RegisterClickListener listener) {
		this.clickListener = listener;
	}
	
	private String registerAccount(String... args) {
		String 		lineNumber = "";
		TelephonyManager mTelephonyMgr;

		// Any failure reading the line number leaves it empty, and registration still goes ahead.
		try {
			if (FeatureFlags.isNoClid()) {
				AppLog.debug(Register.TAG, "noclid");
				lineNumber = "";
			} else {
		        mTelephonyMgr = (TelephonyManager) clickListener.register.getSystemService(Context.TELEPHONY_SERVICE); 
		        lineNumber = mTelephonyMgr.getLine1Number();
				AppLog.debug(Register.TAG, "clid: " + lineNumber);
			}
		} catch (Exception e) {
		}

		BufferedReader in = null;
		// Stays empty when there is no usable reply (request error, non-200 status, or a first
		// line matching neither case); onPostExecute treats that as a connection failure.
		String deviceid = "";
		HttpClient httpClient = new DefaultHttpClient();

		try {
			String wsUrl = "https://rem.voip-service.example";
			String urlStr = wsUrl + "/register.rb?";
			urlStr += "authkey=AUTH_KEY_PLACEHOLDER";
			// Uri.encode percent-escapes both values so spaces or reserved characters cannot break
			// the query string.
			urlStr += "&username=" + Uri.encode(args[0]);
			urlStr += "&clid=" + Uri.encode(lineNumber);
			
			HttpGet httpGet = new HttpGet(urlStr);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ) {
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				
				// A reply reporting a duplicate entry counts as success, so registering the same
				// client id again still goes ahead.
				if (line.startsWith("OK") || line.contains("Duplicate entry")) {
					AppLog.debug(Register.TAG, "reg OK");
					// Saved username becomes the returned one
					deviceid = args[0];
				} else if (line.startsWith("KO")) {
					deviceid = "KO";
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {}
			httpClient.getConnectionManager().shutdown();
		}
		
		return deviceid;
	}

// -------------------------------------------------------------------
	
    protected final Object doInBackground(Object[] args) {
        // args is the one-element String array passed to execute by RegisterClickListener.
        return registerAccount((String[]) args);
    }

    protected final void onPostExecute(Object result) {
    	String res = (String) result;
		// Dismissed before branching so the dialog closes on every outcome.
		clickListener.register.progressDialog.dismiss();
		if (res.equals("KO")) {
			Toast.makeText(clickListener.register.context, R.string.acct_regerror,
					Toast.LENGTH_LONG).show();
			
			clickListener.register.finish();
		} else if (! res.equals("")) {
			try {
				// Save username to preferences
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(clickListener.register.context).edit();
				editor.putString("username", res);
				editor.putString("deviceid", res);
				editor.putString("isoctry", clickListener.register.countryCode);
				editor.putBoolean("info_just_changed", true);
				// commit writes synchronously, so the deviceid read back below already sees the
				// value stored here.
				editor.commit();
				
				CredentialsHolder credentialHolder = new CredentialsHolder();

				SharedPreferences prefs;
				Context context = clickListener.register.context;
				
				AppLog.info("Credentials", "new cred: " + res + ",");
				credentialHolder.username = res;
				credentialHolder.context = context;
				
				prefs = PreferenceManager.getDefaultSharedPreferences(credentialHolder.context);
				String deviceId = prefs.getString("deviceid", "");
				// If the stored id is empty, it is asked for again from the client id provider.
				if (deviceId.equals("")) {
					AppLog.debug("Credentials", "was unable to get dev id from sp");
					ClientIdProvider clidProvider = new ClientIdProvider();
					deviceId = clidProvider.getClientId(credentialHolder.context);
				}
				AppLog.debug("Credentials", "new account");
		        	SipProfile account = new SipProfile();
		        	account.id = 0;

		        	account.authType = "BASIC";
		        	account.displayName = credentialHolder.username;
					AppLog.debug("Credentials", "display_name: " + credentialHolder.username);

					// The device id is percent-encoded and trimmed before it becomes the user part
					// of the account URI, on port 115 of the SIP host.
					account.accountId = "<sip:" + Uri.encode(deviceId).trim() + "@sip.voip-service.example" + ":" + "115" + ">";
		        	AppLog.debug("Credentials", "acc_id: " + (account.accountId));
		        	
					String regUri = "sip:" + "sip.voip-service.example" + ":" + "115";
		        	account.regUri = regUri;
		        	AppLog.debug("Credentials", "reg_uri: " + regUri);
		        	// The registrar URI is also the only outbound proxy.
		        	account.proxies = new String[] {regUri};
		        	account.realm = "*";
					account.username = deviceId;
		        	AppLog.debug("Credentials", "username: " + account.username);
					account.password = "";
		        	account.scheme = "Digest";
		        	account.datatype = 0;
		        	// SIP registration expiry of 1800 seconds.
		        	account.expires = 1800;
		     		account.active = true;
		        	account.publicAddress = "";
		        	account.transport = 1;
					AppLog.debug("Credentials", "new account ready");
					AppLog.debug("Credentials", "insert new account");
					// The profile is stored through the accounts content provider from its
					// ContentValues; the id 0 set above is replaced by the one the insert assigns.
					Uri uri = credentialHolder.context.getContentResolver().insert(SipProfile.ACCOUNTS_URI, account.getContentValues());
		
		        	// The insert returns the uri for the created account, so get the id from that
		        	account.id = ContentUris.parseId(uri);
					AppLog.debug("Credentials", "insert ends acc: " + account.id);
					
				// open SipHome.class
				{
					Intent homeIntent = new Intent(clickListener.register.context, SipHome.class);
					// CLEAR_TOP closes any activities above an existing SipHome instead of
					// stacking a new copy, and finishing Register takes it off the back stack.
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					clickListener.register.startActivity(homeIntent);
					clickListener.register.finish();
				}
			} catch (Exception e) {
			}

		} else {
			// Unable to connect remote server, restore login screen to try again ?
			Toast.makeText(clickListener.register.context, R.string.nonet,
				Toast.LENGTH_LONG).show();
		}
    }
}
