/*
 * Background task that sends the user's yes-or-no answer to the remote service as a GET request
 * and returns "OK", "KO" or an empty string.
 */
package com.taldeno.ui;

import android.net.Uri;
import android.os.AsyncTask;

import com.taldeno.utils.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class HelpReportTask extends AsyncTask
{
	final HelpPromptDialog owner;

	HelpReportTask(HelpPromptDialog paramHelpPromptDialog)
	{
		this.owner=paramHelpPromptDialog;

	}
	/**
	 * helpyn[0] is the answer, "y" or "n" from the two click listeners, and it is appended without
	 * encoding.
	 */
	private String requestHelp(String... helpyn) {
		String resp = "";
		BufferedReader in = null;
		HttpClient client = new DefaultHttpClient();

		try
		{
			// The username is URI-encoded so that characters such as & or spaces cannot break the
			// query string.
			String url = "https://rem.voiceservice.example" + "/pleaseh.rb?authkey=YOUR_AUTH_KEY&username="
					+ Uri.encode(this.owner.username)
					+ "&pleaseh="+helpyn[0];

			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();

				// Success is a first line starting with "OK" or containing "Duplicate entry". A
				// non-200 status, an unknown reply or any exception, including a body with no
				// line, leaves the result empty.
				if (line.startsWith("OK") || line.contains("Duplicate entry")) {
					AppLog.log(this.owner.tag, "reg OK");
					resp = "OK";
				} else if (line.startsWith("KO")) {
					resp = "KO";
				}
			}
		} catch (Exception e) {
		}
		finally {
			if (in != null)
			{
				try {
					in.close();
				}
				catch (Exception e)
				{
				}
			}
			client.getConnectionManager().shutdown();
		}

		return resp;
	}

	protected final Object doInBackground(Object[] params)
	{
		return requestHelp((String[])params);
	}
}
