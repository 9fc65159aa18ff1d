/*
 * Runs on AsyncTask's two threads. The UI-thread callbacks show and dismiss TabRates' dialog and
 * set its progress. doInBackground does the network and file work and returns a Boolean, which
 * onPostExecute unboxes. Every path of doInBackground returns TRUE or FALSE, never null.
 */
package com.taldeno.ui.rates;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.taldeno.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the rates file under progress dialog 0. Only a whole file replaces the private file
 * "rates"; then "lastrateupdate" is set and TabRates opens again to list it.
 */
final class RatesDownloadTask extends AsyncTask {
	final TabRates tabRates;

	RatesDownloadTask(TabRates tabRates) {
		super();
		this.tabRates = tabRates;
	}

	@Override
	protected final void onPreExecute() {
		tabRates.showDialog(0);
	}

	@Override
	protected final Object doInBackground(Object[] urls) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// The URL is the first argument to execute. A missing argument throws, which the catch
			// treats as a failed download.
			HttpResponse response = client.execute(new HttpGet((String) urls[0]));
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				return Boolean.FALSE;
			}
			HttpEntity entity = response.getEntity();
			// The length is negative when the server sends none, and progress is then never
			// published.
			long length = entity.getContentLength();
			InputStream in = entity.getContent();
			ByteArrayOutputStream rates = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int r;
			while ((r = in.read(buf)) > 0) {
				rates.write(buf, 0, r);
				if (length > 0) {
					// Example: 40960 of 163840 bytes gives 100*40960/163840 = 25 percent.
					publishProgress((int) (100 * rates.size() / length));
				}
			}
			in.close();
			FileOutputStream out = tabRates.openFileOutput("rates", Context.MODE_PRIVATE);
			out.write(rates.toByteArray());
			out.close();
			return Boolean.TRUE;
		} catch (Exception e) {
			AppLog.error("Rates", "rates download failed: " + e);
			return Boolean.FALSE;
		} finally {
			// Runs on every path, including the early non-200 return, and releases the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected final void onProgressUpdate(Object[] progress) {
		if (tabRates.progressDialog != null) {
			tabRates.progressDialog.setProgress((Integer) progress[0]);
		}
	}

	@Override
	protected final void onPostExecute(Object downloaded) {
		tabRates.dismissDialog(0);
		// On failure nothing more happens: the dialog closes and TabRates stays as it was.
		if ((Boolean) downloaded) {
			PreferenceManager.getDefaultSharedPreferences(tabRates).edit()
					.putLong("lastrateupdate", System.currentTimeMillis()).commit();
			tabRates.startActivity(new Intent(tabRates, TabRates.class));
			tabRates.finish();
		}
	}
}
