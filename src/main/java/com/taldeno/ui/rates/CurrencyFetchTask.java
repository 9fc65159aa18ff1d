/*
 * Downloads the currency list in the background and stores it on the CountryAdapter. On the UI
 * thread it then builds the adapter's alphabetical section index, but only when the download
 * succeeded.
 */
package com.taldeno.ui.rates;

import android.os.AsyncTask;

import com.taldeno.utils.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class CurrencyFetchTask extends AsyncTask {
	final CountryAdapter adapter;

	CurrencyFetchTask(CountryAdapter countryadapter) {
		super();
		adapter = countryadapter;
	}

	private String fetchCurrencies() {
        InputStreamReader stream = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // "KO" is stored before any work starts. Every path that fails to get an "OK:" line
        // therefore leaves "KO".
        adapter.currencies = "KO";

        try {
            String url = "https://rates-server.example" + "/getcurrencies.rb?";
            HttpGet req = new HttpGet(url);
            HttpResponse rsp = httpClient.execute(req);

            // The body is read only for HTTP 200. Any other status leaves the stream null and
            // keeps "KO".
            if (rsp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                stream = new InputStreamReader(rsp.getEntity().getContent());
            }
            if (stream != null) {
            	BufferedReader reader = new BufferedReader(stream);
                // Only the first line of the response is used.
                String line = reader.readLine();
                reader.close();

                // The stored value is the line without its "OK:" prefix. For example,
                // "OK:EUR/x/0.92" stores "EUR/x/0.92".
                if (line.startsWith("OK:")) {
                	adapter.currencies = line.substring(3);
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (stream != null) {
            	try {
					stream.close();
				} catch (Exception e) {
					// ignore close exception
				}
            }
            httpClient.getConnectionManager().shutdown();
        }
        // The same string is also written to the adapter from this background thread.
        return adapter.currencies;
    }
	protected final Object doInBackground(Object aobj[]) {
            return fetchCurrencies();
	}

	/**
	 * When the result is "KO", the section data stays null. getPositionForSection then returns 0.
	 */
	protected final void onPostExecute(Object result) {
		String res = (String) result;
		boolean errorpresent = res.equals("KO");

		try {
			if (!errorpresent) {
                AppLog.debug("CountryAdapter", "currencies: " + res);

                // A letter already present keeps its value, so each letter ends up with the first
                // index having that initial. For example, Albania, Algeria, Belgium gives A→0 and
                // B→2.
                adapter.sectionIndex = new LinkedHashMap<String, Integer>();
                for (int i=0; i<adapter.countries.size(); i++) {
                    CountryInfo c = (CountryInfo) adapter.countries.get(i);
                    // The initial is upper-cased with Locale.US, so grouping does not depend on
                    // the device locale.
                    String k = c.name.substring(0, 1).toUpperCase(Locale.US);
                    if (!adapter.sectionIndex.containsKey(k)) adapter.sectionIndex.put(k, Integer.valueOf(i));
                }

                Set       sectionLetters = adapter.sectionIndex.keySet();
                ArrayList sectionList    = new ArrayList(sectionLetters);

                // The letters are sorted so that sections appear in alphabetical order. The map
                // keeps the positions.
                Collections.sort(sectionList);
                adapter.sections = new String[sectionList.size()];
                sectionList.toArray(adapter.sections);
            }
		} catch (Exception e) {
			// ignore
		}

		return;
	}

}
