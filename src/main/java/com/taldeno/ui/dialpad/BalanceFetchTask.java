/*
 * Fetches an account balance over HTTPS on a background thread and shows it on the dialer
 * fragment's wallet button. doInBackground builds a GET request from the first phone number
 * argument and the app's version code. It reads one response line into a display string, which is
 * a two-decimal amount, "noreg" or "??.??". onPostExecute saves a real balance and the
 * registration state in the default shared preferences. When no amount was fetched, it shows the
 * last saved balance instead.
 */
package com.taldeno.ui.dialpad;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.taldeno.R;
import com.taldeno.utils.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class BalanceFetchTask extends AsyncTask {
	final DialerFragment fragment;
	
	BalanceFetchTask(DialerFragment fragment)
	{
		super();
		this.fragment = fragment;
	}
	
	/**
	 * Returns "??.??" unless a 200 response's first line is recognised, and any exception also
	 * leaves that value in place.
	 */
	private String fetchBalance(String... phonenumber) {
		String s = "??.??";
		BufferedReader r = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			int version = fragment.getActivity().getPackageManager().getPackageInfo(
					fragment.getActivity().getPackageName(),
					PackageManager.GET_META_DATA).versionCode;
			String url = "https://balance.example" + "/getbalance.rb?authkey=YOUR_AUTH_KEY&username=" + 
			Uri.encode(phonenumber[0]) + "&version=" + version;
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = r.readLine();
				if (line.startsWith("OK:")) // OK
				{
					// The field after the first colon is divided by 1000, and "%05.2f" pads the
					// result to five characters, so "OK:5000" becomes "05.00" and "OK:12340"
					// becomes "12.34".
					float f = Float.valueOf(line.split(":")[1]) / 1000;
					s = String.format("%05.2f", f);
				}
				else if (line.startsWith("KO:2:UNK USER") || line.startsWith("KO:1:UNK PRODUCT") || line.contains("ACCOUNT BLOCKED"))
				{ // account error , not registered ?
					s = "noreg";
				}
				else // unexpected response
				{
					s = "??.??";
				}
			} else
				r = null;
		} catch (Exception e) {
		} finally {
			try {
				if (r != null)
					r.close();
			} catch (Exception e) {
			}
			// The reader is closed and the client's connection manager shut down on every path,
			// including after an exception.
			httpclient.getConnectionManager().shutdown();
		}
		return s;
	}
	

	@Override
	protected final Object doInBackground(Object... phonenumber) {
		// The varargs array is cast to String[] and only its first element is read.
		return fetchBalance((String[]) phonenumber);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String bal = (String) result;
		try {
			SharedPreferences sb = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
			SharedPreferences.Editor editor = sb.edit();
			// "noreg" marks the account unregistered and shows an error toast, leaving the saved
			// balance alone. Any value other than "??.??" is saved as lastbal with state "reg".
			if (bal.equals("noreg")) {
				editor.putString("accregistered", "noreg");
				editor.commit();
				Toast.makeText(fragment.getActivity(), R.string.acct_regerror,
						Toast.LENGTH_LONG).show();
			} else if (!bal.equals("??.??")) {
				editor.putString("lastbal", bal);
				editor.putString("accregistered", "reg");
				editor.commit();
			}					
			
			// When no amount was fetched, a non-empty saved lastbal replaces the shown value, so
			// "noreg" or "??.??" appear only if no balance was saved before.
			if (bal.equals("??.??") || bal.equals("noreg")) {
				SharedPreferences spp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
				String lastbal = spp.getString("lastbal", "");
				if (!lastbal.equals("")) {
					try {
						AppLog.log("DialerFragment","last bal");
						bal = lastbal;
					} catch (Exception e1) {
					}
				}
			}
			// For example, "05.00" is shown as "$05.00" with " USD" on the next line.
			fragment.walletButton.setText("$" + bal + "\n USD");
		} catch (Exception e) {
		}
	}
}
