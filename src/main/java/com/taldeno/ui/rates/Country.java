/*
 * Shows one country's call rates in a chosen currency. The country comes from the intent's iso and
 * name extras. The rates come from the locally stored "rates" file, and the exchange data comes
 * from the "currencies" extra. Choosing a currency in the spinner updates the rate, saves the
 * choice under "zecurrency", and rebuilds the rate text through bindView.
 */
package com.taldeno.ui.rates;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldeno.R;
import com.taldeno.utils.AppLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class Country extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private String tag = "Country";
    /**
     * This is a colon-separated list of records. Each record starts with a three-letter code and
     * has its exchange rate in the third slash-separated field. It may be null or "KO".
     */
    private String currencies;
    private String currency = "USD";
    /**
     * The multiplier applied to every price. It starts at 1, which matches the "USD" default.
     */
    private float rate = 1f;

    /**
     * Rebuilds the whole rate text from the "rates" file. Each tab-separated line has its type in
     * field 1, its price in field 2 and its iso in field 3. Only lines whose iso matches are
     * shown.
     */
    private void bindView() {
        AppLog.debug(tag, "bindView() with " + currency + "/" + Float.toString(rate));
        String iso = getIntent().getExtras().getString("iso");
        String cn = getIntent().getExtras().getString("name");
        ((TextView) findViewById(R.id.cname)).setText(cn);
        ((ImageView) findViewById(R.id.flag)).setImageResource(getResources().getIdentifier("ic_flag_"+iso, "drawable", "com.taldeno"));

        String rates = "";
        FileInputStream fstream = null;

        try {
            fstream = openFileInput("rates");
            InputStreamReader fir = new InputStreamReader(fstream);
            BufferedReader fr = new BufferedReader(fir);

            String b;
            String t = getResources().getString(R.string.fixed);
            String m = getResources().getString(R.string.gsm);
            while ((b = fr.readLine()) != null) {
                String[] tokens = b.split("\\t");
                if (iso.equals(tokens[3])) {
                    String type    = tokens[1].toLowerCase();
                    String price   = tokens[2];

                    // This drops a leading "<country name> / " from the lower-cased type, so only
                    // the line kind stays.
                    type = type.replaceFirst(Pattern.quote(cn.toLowerCase() + " / "), "");

                    // The price is divided by 1000 and then multiplied by the rate. A price of
                    // "125" at rate 2 gives 0.125 × 2 = 0.250, shown as "0.250".
                    Float prc = (Float.parseFloat(price) / 1000) * rate;

                    // A type left empty after the prefix is removed becomes " fixed". The
                    // replacements below then turn it into the localized fixed-line label.
                    if (type.equals("")) type = " fixed";

                    type = type.replaceAll("landline", t);
                    type = type.replaceAll("fixed", t);
                    type = type.replaceAll("mobile", m);

                    String line = type + ": \t" + String.format("%.3f", prc) + " " + currency + getResources().getText(R.string.perminute);

                    rates += line + "\n";
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop and keeps whatever lines were already built. This covers
            // a missing file, a line with fewer than four fields, or a price that won't parse.
            AppLog.error(tag, "err reading rates");
        } finally {
            try {
                if (fstream != null) fstream.close();
            } catch (Exception e) {
            }
        }
        ((TextView) findViewById(R.id.rates)).setText(rates);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result for request code 0 also closes this screen.
        if (requestCode == 0) finish();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClick(View v) {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value may be null or "KO". onItemSelected then refuses to change the rate.
        currencies  = getIntent().getExtras().getString("currencies");
        AppLog.debug(tag, "onCreate() with " + currencies);

        // A window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.country);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);

        // The first rendering uses the default USD and rate 1. The spinner selection below fires
        // onItemSelected, which renders again with the chosen rate.
        bindView();

        Spinner cv = (Spinner) findViewById(R.id.choose_cur);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.currencies, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cv.setAdapter(adapter);
        cv.setOnItemSelectedListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // This is the full spinner entry saved by onItemSelected. An empty value selects the first
        // currency.
        String cu = prefs.getString("zecurrency", "");
        try {
            if (cu.equals("")) {
                cv.setSelection(0);
            } else {
                cv.setSelection(adapter.getPosition(cu));
            }
        } catch (Exception e) {
            cv.setSelection(0);
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // "KO" marks a failed currency fetch and null one not yet finished. The rate then stays
        // unchanged and the text is not rebuilt.
        if (currencies == null || "KO".equals(currencies)) {
            AppLog.error(tag, "can't read currencies");
            return;
        }

        String currencyEntry = parent.getItemAtPosition(pos).toString();

        // The code is the three characters after "(". For example, "Euro (EUR)" gives "EUR".
        int x    = currencyEntry.indexOf("(");
        currency = currencyEntry.substring(x + 1, x + 4).toUpperCase();
        AppLog.debug(tag, "new currency: " + currency + " to look for in " + currencies);

        try {
            // pick current rate
            Pattern n = Pattern.compile(":");
            String[] currencyRecords = n.split(currencies);
            for (int i = 0; i < currencyRecords.length; i++) {
                String currencyRecord = currencyRecords[i];
                // A record starting with the code sets the rate from its third slash field. For
                // example, "EUR/x/0.92" gives 0.92. If no record matches, the previous rate stays.
                if (currencyRecord.substring(0, 3).equals(currency)) {
                    AppLog.debug(tag, "selected rate " + currencyRecord);
                    String[] r = Pattern.compile("/").split(currencyRecord);
                    rate = Float.parseFloat(r[2]);
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The default "USD" has no "(". indexOf then returns -1, so substring(0, 3) still
            // yields "USD".
            String curr   = prefs.getString("zecurrency", "USD");
            int    x2     = curr.indexOf("(");
            String cucode = curr.substring(x2 + 1, x2 + 4).toUpperCase();

            // The entry is written only when its code differs from the stored one, so re-selecting
            // the saved currency causes no write.
            if (!cucode.equalsIgnoreCase(currency)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("zecurrency", currencyEntry);
                editor.commit();
            }
        } catch (Exception e) {
            // ignore
        }

        AppLog.debug(tag, currency);
        AppLog.debug(tag, Float.toString(rate));

        // The text is rebuilt even if the lookup failed part way. It then uses whatever rate was
        // in effect.
        bindView();
    }

    public void onNothingSelected(AdapterView parent) {
    }
}
