/*
 * Fetches the user's call history from a remote HTTP service on a background thread and shows it
 * as a list in the owning CallHistory screen. doInBackground calls fetchCallHistory, which returns
 * the raw first response line, "KO", or an empty string. onPostExecute runs on the UI thread and
 * turns that string into four parallel arrays (number, time, duration, amount). It then installs a
 * new CallRowAdapter on the screen. An empty result means the fetch failed and only a toast is
 * shown, while "KO" or a reply without records yields a single placeholder row.
 */
package com.taldeno.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.taldeno.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class CallHistoryTask extends AsyncTask
{
    CallHistoryTask(final CallHistory paramCallHistory)
    {
        super();
        this.callHistory = paramCallHistory;
    }

    /**
     * Sends a GET request with the stored username URL-encoded as a query parameter. Returns the
     * first response line if it starts with OK, "KO" if it starts with KO, and "" for a non-200
     * status, any other first line, or any exception. The finally block closes the reader and
     * shuts down the client's connection manager on every path, including the early returns.
     */
    private String fetchCallHistory()
    {
        // Falls back to an empty username when none has been saved, and the request is still sent.
        String username = PreferenceManager.getDefaultSharedPreferences(callHistory.activityContext).getString("username", "");
        String fetchedData = "";
        BufferedReader reader = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try
        {
            String url = "https://rem.voip-service.example" + "/getcallhistory.rb?authkey=YOUR_AUTH_KEY&username=" + Uri.encode(username);
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
            {
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                String firstLine = reader.readLine();
                if (firstLine.startsWith("OK"))
                    fetchedData = firstLine;
                else if (firstLine.startsWith("KO"))
                    fetchedData = "KO";
            }
            if (reader == null)
                return fetchedData;
        } catch (Exception e) {
            // Any network or reading failure yields the empty result, which onPostExecute reports
            // as no network.
            return fetchedData;
        } finally {
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (Exception e2) {

                }
            }
            httpClient.getConnectionManager().shutdown();
        }
        return fetchedData;
    }

    @Override
    protected final Object doInBackground(final Object[] paramArrayofObject)
    {
        return fetchCallHistory();
    }

    @Override
    protected final void onPostExecute(final Object paramObject)
    {
        // fetchCallHistory never returns null: it returns "", "KO" or a line already checked with
        // startsWith.
        String fetchedData = (String)paramObject;
        ArrayList<String> numbers = new ArrayList<String>();
        ArrayList<String> timestamps = new ArrayList<String>();
        ArrayList<String> durations = new ArrayList<String>();
        ArrayList<String> amounts = new ArrayList<String>();
        // "KO" means no history, so one row shows the no-history text with empty fields, keeping
        // all four arrays the same length for the adapter.
        if (fetchedData.equals("KO"))
        {
            numbers.add(callHistory.activityContext.getResources().getString(R.string.no_call_history));
            timestamps.add("");
            durations.add("");
            amounts.add("");
            callHistory.adapter = new CallRowAdapter(callHistory, numbers.toArray(new String[0]), timestamps.toArray(new String[0]),
                    durations.toArray(new String[0]), amounts.toArray(new String[0]));
            callHistory.setListAdapter(callHistory.adapter);
        } else if (fetchedData.equals(""))
        {
            Toast.makeText(callHistory.activityContext, R.string.nonet, Toast.LENGTH_LONG).show();
        } else {
            try
            {
                // A reply without a slash carries no records, so the same placeholder row is used.
                if (!fetchedData.contains("/"))
                {
                    numbers.add(callHistory.activityContext.getResources().getString(R.string.no_call_history));
                    timestamps.add("");
                    durations.add("");
                    amounts.add("");
                } else {
                    // Server timestamps are parsed as GMT; android's DateFormat.format then
                    // renders them in the device's default zone as month-day hour:minute.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    dateFormat.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));
                    // substring(3) drops the two-letter OK marker and the character after it. The
                    // rest is slash-separated records of semicolon-separated fields: index 2 is
                    // the number, 3 the timestamp, 4 the duration and 5 the amount.
                    String[] records = fetchedData.substring(3).split("/");
                    for (int i = 0; i < records.length; i++)
                    {
                        String[] fields = records[i].split(";");
                        String formattedDate;
                        try
                        {
                            Date parsedDate = dateFormat.parse(fields[3]);
                            formattedDate = DateFormat.format("MM-dd k:mm", parsedDate).toString();
                        } catch (Exception e) {
                            // If the timestamp does not parse, the raw text from index 5 on is
                            // shown, which for the expected yyyy-MM-dd layout drops the year and
                            // its dash.
                            formattedDate = fields[3].substring(5);
                        }
                        // A record with fewer than six fields throws here, and the outer catch
                        // then skips installing an adapter, so the list stays as it was.
                        numbers.add(fields[2]);
                        timestamps.add(formattedDate);
                        durations.add(fields[4]);
                        amounts.add(fields[5]);
                    }
                }
                callHistory.adapter = new CallRowAdapter(callHistory, numbers.toArray(new String[0]), timestamps.toArray(new String[0]),
                        durations.toArray(new String[0]), amounts.toArray(new String[0]));
                callHistory.setListAdapter(callHistory.adapter);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Owning screen: supplies the context for preferences, resources and toasts, and receives the
     * new adapter.
     */
    final CallHistory callHistory;
}
