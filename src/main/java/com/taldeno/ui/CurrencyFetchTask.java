/*
 * Fetches a currency-rate string from a web service on a background thread and hands it to the
 * owning Myaccount screen. doInBackground runs the blocking HTTP GET. onPostExecute runs on the
 * main thread and stores the result in the account's exchangeRates field. Only when that result is
 * not "KO" does it restore the saved currency choice in the spinner and then show the last cached
 * balance. The task shares state with Myaccount only through that object's fields (spinner, prefs,
 * context).
 */
package com.taldeno.ui;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.taldeno.utils.AppLog;

final class CurrencyFetchTask extends AsyncTask {
    /**
     * The screen whose fields this task reads and writes once the fetch completes.
     */
    final Myaccount account;
    
    CurrencyFetchTask(Myaccount myaccount) {
    	this.account = myaccount;
    }
    
    private String fetchCurrencies() {
    	BufferedReader in = null;
    	// A new client is made per call; its connection manager is shut down in the finally block
    	// so no connection outlives the request.
    	HttpClient httpClient = new DefaultHttpClient();
 		// "KO" unless the reply is a 200 whose first line has the "OK:" prefix. It reaches
 		// Myaccount on the main thread, in onPostExecute.
 		String rates = "KO";
 		
 		try {
			String wsUrl = "https://rem.voip-service.example";
			String urlStr = wsUrl + "/getcurrencies.rb?";
			
			HttpGet httpGet = new HttpGet(urlStr);
			HttpResponse response = httpClient.execute(httpGet);
			// Any status other than 200 leaves the result at its default.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ) {
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				in.close();
				
				// Only the first line is read; for a reply "OK:abc" the stored rates become "abc"
				// once the three-character prefix is cut off.
				if (line.startsWith("OK:"))
					rates = line.substring(3);
			}
 		} catch (Exception e) {
 		} finally {
 			// Any exception while closing is ignored so the connection manager is still shut down.
 			try {
 				if (in != null) in.close();
 			} catch(Exception e2) {}
 			httpClient.getConnectionManager().shutdown();
 		}
 		return rates;
    }
    
    protected final Object doInBackground(Object[] args) {
        return fetchCurrencies();
    }

    protected final void onPostExecute(Object result) {
    	String res = (String) result;
    	this.account.exchangeRates = res;
    	// exchangeRates is assigned before this check, so on failure it holds "KO" rather than an
    	// older value.
    	if (!res.equals("KO")) {
			try {
				String localCurrency = this.account.currencySpinner.getSelectedItem().toString();
				this.account.prefs = PreferenceManager.getDefaultSharedPreferences(this.account.activityContext);
				ArrayAdapter<String> adapter = (ArrayAdapter) this.account.currencySpinner.getAdapter();
				// Defaults to the current selection, so with nothing saved no change is made; a
				// saved empty string resets to the first item instead.
				String savedCurrency = this.account.prefs.getString("zecurrency", localCurrency);
				if (savedCurrency.equals("")) {
					this.account.currencySpinner.setSelection(0);
				} else {
					if (! savedCurrency.equals(localCurrency)) {
						// Selects the adapter entry whose text matches the saved currency.
						int spinnerPosition = adapter.getPosition(savedCurrency);
						this.account.currencySpinner.setSelection(spinnerPosition);
					}
				}
			} catch (Exception e) {
				// If restoring the selection fails, the first item is chosen; if even that fails,
				// the method returns before the balance is shown.
				try { 
					this.account.currencySpinner.setSelection(0);
					AppLog.error("MyAccount", "Can't set curr");
				} catch (Exception e1) {
					return;
				}
			}
			try {
				// retrieve last cached balance and display
				this.account.prefs = PreferenceManager.getDefaultSharedPreferences(this.account.activityContext);
				// "0" is shown when no balance has been cached yet.
				String lastBalance = this.account.prefs.getString("lastbal", "0");
				Myaccount.showBalance(this.account, lastBalance);			
			} catch (Exception e) {
				AppLog.error("MyAccount", "Can't show balance");
			}
    	}
    }
}
