/*
 * Lists the countries from the locally stored "rates" file through a CountryAdapter. It starts a
 * RatesDownloadTask when the file can't be read, or when the last update saved under
 * "lastrateupdate" is more than a week old. It also builds the non-cancellable progress dialog
 * with id 0 and sends any menu item back to SipHome.
 */
package com.taldeno.ui.rates;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.taldeno.R;
import com.taldeno.ui.SipHome;
import com.taldeno.utils.AppLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class TabRates extends SherlockFragmentActivity {
    ListView countryList;
    ProgressDialog progressDialog;

    Context context = this;

    CountryAdapter adapter;

    ArrayList countries = new ArrayList();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rates_list);

        boolean rlsuccess = true;
        FileInputStream fstream = null;
        try {
            // countries list
            fstream = openFileInput("rates");
            InputStreamReader fir = new InputStreamReader(fstream);
            BufferedReader fr = new BufferedReader(fir);

            String b;
            String previousCountry = "";

            // Field 0 of each tab-separated line is the country name, and field 3 is its iso.
            while ((b = fr.readLine()) != null) {
                String country = b.split("\\t")[0];
                // A country is added only when it differs from the line before it. The file must
                // therefore group each country's lines together. For example, the order A, A, B, A
                // yields A, B, A.
                if (!previousCountry.equals(country)) {
                    countries.add(new CountryInfo(country, b.split("\\t")[3]));
                }
                previousCountry = country;
            }
        }
        catch (Exception e) {
            // A failed read skips the list and the age check and goes straight to the download.
            rlsuccess = false;
            AppLog.error("Rates", "err reading rates: ");
        } finally {
            try {
                if (fstream != null) fstream.close();
            } catch (Exception e) {
            }
        }

        if (rlsuccess) {
            adapter = new CountryAdapter(this, countries);
            countryList = (ListView)findViewById(R.id.ctrylist);
            countryList.setAdapter(adapter);

            // check if time has come to download new rates
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The stored value is a time in milliseconds.
            Long lastrateupdate = prefs.getLong("lastrateupdate", 0);
            // Returns early unless the last update plus a week is before now. A never-saved value
            // of 0 always leads to a download.
            if (! (new Date(lastrateupdate + DateUtils.WEEK_IN_MILLIS)).before(new Date())) return;
        }

        try {
            String url = "https://rates-server.example" + "/rat01.lst";
            // The download task receives this activity and the list URL.
            new RatesDownloadTask(this).execute(new String[] { url });
        } catch (Exception e) {
            AppLog.error("Rates", "err downloading rates: ");
        }
    }

    /**
     * Only id 0 builds a dialog, a horizontal progress dialog that can't be cancelled. Other ids
     * return null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            return progressDialog;
        }
        return null;
    }

    /**
     * Every menu item, Up included, opens SipHome and closes this screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, SipHome.class);
        startActivity(intent);

        finish();
        return true;
    }

    

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }
}
