/*
 * Background task that asks the remote service to delete the user's call history and returns "OK",
 * "KO" or an empty string. The username comes from default shared preferences, read through the
 * Myaccount screen that the confirm listener holds. The stored "lastdialed" value is removed
 * before the request is sent.
 */
package com.taldeno.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.taldeno.utils.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DeleteCallsTask extends AsyncTask
{
	final ClearCallsConfirmListener owner;

	DeleteCallsTask(ClearCallsConfirmListener paramClearCallsConfirmListener)
	{
		this.owner=paramClearCallsConfirmListener;
	}

	private String deleteCallsOnServer()
    {
    	String resp = "";
    	BufferedReader in = null;
    	HttpClient client = new DefaultHttpClient();
    	try {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.owner.owner.activityContext);
    		String username = prefs.getString("username", "");
    		
    		String deleteCallsUrl = "https://rem.voiceservice.example" + "/delcalls.rb";
    		SharedPreferences.Editor edit = prefs.edit();
    		// Removed and committed first, so the local value is gone even when the request later
    		// fails.
    		edit.remove("lastdialed");
    		edit.commit();

    		String url = deleteCallsUrl + "?authkey=YOUR_AUTH_KEY&username="
    				+ Uri.encode(username);

    		HttpGet request = new HttpGet(url);
    		HttpResponse response = client.execute(request);

    		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
    			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    			String line = in.readLine();

    			// A first line holding "Duplicate entry" also counts as success; any other text
    			// leaves the result empty.
    			if (line.startsWith("OK") || line.contains("Duplicate entry")) {
    				AppLog.log("MyAccount", "res OK");
    				resp = "OK";
    			} else if (line.startsWith("KO")) {
    				resp = "KO";
    			}
    		}
    	} catch (Exception e) {

    	} finally {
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
    	// Empty when the status is not 200, when the reply is unrecognised, or when anything
    	// throws, including a response with no first line.
    	return resp;
    }
	
	protected final Object doInBackground(Object[] paramArrayOfObject)
    {
      return deleteCallsOnServer();
    }    
}
