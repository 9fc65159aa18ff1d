/*
 * Account screen. It shows the balance converted into the currency picked in a spinner, the user's
 * country with its flag, and, when FeatureFlags allows, voice pitch controls. Exchange rates are
 * held in exchangeRates as a colon-separated list of slash-separated records; while that string is
 * null, choosing a currency changes nothing. The shown country and the chosen currency are saved
 * to default preferences. Back, or any action-bar item, opens SipHome and finishes.
 */
package com.taldeno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.taldeno.R;
import com.taldeno.toolbox.ContentLookup;
import com.taldeno.utils.AppLog;
import com.taldeno.utils.FeatureFlags;

import java.util.regex.Pattern;

public class Myaccount extends SherlockFragmentActivity implements OnItemSelectedListener {

	Context activityContext = this;
	String exchangeRates = null;
	SharedPreferences prefs;
	Spinner currencySpinner;
	/**
	 * Code and rate of the last applied selection. The rate keeps its previous value (1 at start)
	 * when no record matches, so the balance can show unconverted.
	 */
	String currencyCode = "USD";
	float exchangeRate = 1;
	SeekBar pitchSeekBar = null;
	RadioButton funnyRadio;
	RadioButton scarryRadio;
	RadioButton normalRadio;
	RadioButton hiddenRadio;
	RadioButton chipmunkRadio;
	RadioButton deepRadio;
	private RadioGroup voiceGroup;

	private String intentCountry = "";
	private String savedCountry  = "";

	// Piecewise linear mapping of the seek bar progress (0-1000) to a pitch factor
	static float progressToPitch(int progress) {
		// Each band is linear over 100 steps. For example, 0 gives 0.1, 250 gives 0.7 + 50 × 0.001
		// = 0.75, 600 gives 1.3, and 1000 or more is capped at 4.0.
		if (progress < 100)
			return progress * 0.003F + 0.1F;
		else if (progress < 200)
			return (progress - 100.0F) * 0.003F + 0.4F;
		else if (progress < 300)
			return (progress - 200.0F) * 0.001F + 0.7F;
		else if (progress < 400)
			return (progress - 300.0F) * 0.001F + 0.8F;
		else if (progress < 500)
			return (progress - 400.0F) * 0.001F + 0.9F;
		else if (progress < 600)
			return (progress - 500.0F) * 0.003F + 1.0F;
		else if (progress < 700)
			return (progress - 600.0F) * 0.0045F + 1.3F;
		else if (progress < 800)
			return (progress - 700.0F) * 0.006F + 1.75F;
		else if (progress < 900)
			return (progress - 800.0F) * 0.0075F + 2.35F;
		else if (progress < 1000)
			return (progress - 900.0F) * 0.009F + 3.1F;
		else
			return 4.0F;
	}

	/**
	 * Converts a given balance for the spinner's current entry. It parses like onItemSelected but
	 * takes the balance as an argument instead of from preferences.
	 */
	static void showBalance(Myaccount myaccount, String balance) {
		if(myaccount.exchangeRates != null) {
			if(myaccount.exchangeRates == "KO")
				AppLog.error("MyAccount","curr KO");
			else {
				String currencyEntry = myaccount.currencySpinner.getSelectedItem().toString();

				// Retrieving the currency code
				int parStart = currencyEntry.indexOf("(");
				// Takes the three chars after "(", e.g. "Euro (eur)" gives "EUR". An entry without
				// "(" yields its first three chars, since indexOf returns -1.
				myaccount.currencyCode = currencyEntry.substring(parStart + 1, parStart + 4).toUpperCase();
				//parse exchange rates
				String[] arrayCurr = Pattern.compile(":").split(myaccount.exchangeRates);
				// Each record starts with its code, and its third slash field is the rate, e.g.
				// "EUR/x/0.9" sets 0.9. A later record with the same code overrides an earlier
				// one.
				for (int i = 0; i < arrayCurr.length; i++) {
					String currencyRecord = arrayCurr[i];
					if (currencyRecord.substring(0, 3).equals(myaccount.currencyCode)) {
						String[] currencyFields = Pattern.compile("/").split(currencyRecord);
						myaccount.exchangeRate = Float.parseFloat(currencyFields[2]);
					}
				}
				TextView tv1 = (TextView) myaccount.findViewById(R.id.pig);
				try
				{
					// Comma decimals are accepted: "12,50" times 0.9 shows "11.25 EUR". A parse
					// failure is only logged and leaves the text as it was.
					float convertedBalance = Float.parseFloat(balance.replaceAll(",","."));
					convertedBalance = convertedBalance * myaccount.exchangeRate;
					tv1.setText(String.format("%.2f", convertedBalance) + " " + myaccount.currencyCode);
				} catch (Exception  e) {
					AppLog.error("MyAccount","can't format bal");
				}
			}
		}
	}

	/**
	 * Yes runs ClearCallsConfirmListener and No just dismisses. A failure to show the dialog is
	 * only logged.
	 */
	static void confirmDeleteCalls(Myaccount myaccount) {
		AlertDialog dialog = new AlertDialog.Builder(myaccount.activityContext).create();
		dialog.setTitle(R.string.callLog_delDialog_title);
		dialog.setMessage(myaccount.getString(R.string.callLog_delDialog_message));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, myaccount.getString(R.string.callLog_delDialog_yes),
				new ClearCallsConfirmListener(myaccount));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, myaccount.getString(R.string.callLog_delDialog_no),
				(DialogInterface.OnClickListener) null);
		try {
			dialog.show();
		} catch (Exception e) {
			AppLog.error("MyAccount","error while trying to show deletion yes/no dialog");
		}
	}

	public void onBackPressed()
	{
		// Back always goes to SipHome, not to the previous screen.
		startActivity (new Intent (activityContext, SipHome.class));
		finish();
	}

	public boolean onOptionsItemSelected (MenuItem item)
	{
		// Every action-bar item, not only Home, returns to SipHome.
		startActivity (new Intent (activityContext, SipHome.class));
		finish();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);

		currencySpinner = (Spinner) findViewById(R.id.choose_cur);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.currencies, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(adapter);
		currencySpinner.setOnItemSelectedListener(this);
		Button order = (Button) findViewById(R.id.order);
		order.setOnClickListener(new OrderClickListener(this));

		Button btn = (Button) findViewById(R.id.delcalls);
		btn.setOnClickListener(new RefreshClickListener(this));

		new CurrencyFetchTask(this).execute("");

		prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
		// Saved ISO country. An "isocountry" intent extra takes precedence below.
		savedCountry = prefs.getString("isoctry","");
		if (savedCountry == null)
			savedCountry = "";
		AppLog.debug("MyAccount","displayCountry()");
		ImageView img_ctryflag = (ImageView) findViewById (R.id.img_ctryflag);
		TextView tx_ctryname = (TextView) findViewById (R.id.tx_ctryname);

		Intent in = getIntent();
		if(in.getStringExtra("isocountry") != null)
			intentCountry = in.getStringExtra("isocountry");

		String displayedCountry;
		if(intentCountry.equals(""))
			displayedCountry = savedCountry;
		else
			displayedCountry = intentCountry;

		// The shown country is written back to "isoctry", so one passed by intent becomes the
		// saved one. Lookup or drawable failures are silently ignored.
		if(!displayedCountry.equals("")) {
			try	{
				ContentLookup dbHelper = new ContentLookup(activityContext);
				String ctryname = dbHelper.queryValue("country",	new String[] { "name" }, "ISOCode=?", new String[] { displayedCountry });
				tx_ctryname.setText(ctryname);
				int resProv = getResources().getIdentifier("flag_" + displayedCountry.toLowerCase() + "48", "drawable", "com.taldeno");
				img_ctryflag.setImageResource(resProv);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("isoctry", displayedCountry); 
				editor.commit(); 
			} catch (Exception  e) {}
		}
		img_ctryflag.setOnClickListener(new MyaccountFlagClickListener(this));
		// The variable is reused for the info icon, which gets its own listener.
		img_ctryflag = (ImageView) findViewById (R.id.img_whatisctry);
		img_ctryflag.setOnClickListener(new MyaccountCountryInfoClickListener(this));		

		voiceGroup = (RadioGroup) findViewById (R.id.radio_voice);
		deepRadio = (RadioButton) findViewById(R.id.vdeep);
		scarryRadio = (RadioButton) findViewById(R.id.vscarry);
		normalRadio = (RadioButton) findViewById(R.id.vnormal);
		funnyRadio = (RadioButton) findViewById(R.id.vfunny);
		chipmunkRadio = (RadioButton) findViewById(R.id.vchipmunk);
		hiddenRadio = (RadioButton) findViewById(R.id.vhidden);
		pitchSeekBar = (SeekBar) findViewById (R.id.voice_skb);
		TextView tx_skbpitch = (TextView) findViewById (R.id.voice_txt);
		// Show the voice pitch controls only when enabled
		if (FeatureFlags.isEnabled()) { 
			tx_skbpitch.setVisibility(View.VISIBLE);
			pitchSeekBar.setVisibility(View.VISIBLE);
			voiceGroup.setVisibility(View.VISIBLE);
			hiddenRadio.setVisibility(View.GONE);
			deepRadio.setOnClickListener(voiceClickListener);
			scarryRadio.setOnClickListener(voiceClickListener);
			normalRadio.setOnClickListener(voiceClickListener);
			funnyRadio.setOnClickListener(voiceClickListener);
			chipmunkRadio.setOnClickListener(voiceClickListener);
			// A max of 1000 matches the range progressToPitch maps. The saved "skbProgr" defaults
			// to 600, which maps to pitch 1.3.
			pitchSeekBar.setMax(1000);
			try	{
				pitchSeekBar.setOnSeekBarChangeListener(new VoiceSeekBarListener(this));
			} catch (Exception  e) {
			}	
			prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
			int skbProgress = prefs.getInt("skbProgr", 600);
			pitchSeekBar.setProgress(skbProgress);
		} else {
			tx_skbpitch.setVisibility(View.GONE);
			pitchSeekBar.setVisibility(View.GONE);
			voiceGroup.setVisibility(View.GONE);
			hiddenRadio.setVisibility(View.GONE);
		}
	}

	/**
	 * Initialised at construction, before onCreate runs, so it is ready when onCreate attaches it
	 * to the radios.
	 */
	View.OnClickListener voiceClickListener = new VoiceOptionClickListener(this);

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Until exchange rates are present, selecting a currency does nothing.
		if(exchangeRates != null) { 
			// Try to read exchange rates 
			if(exchangeRates == "KO")
				AppLog.error("MyAccount","can't read curr");
			else {
				String currencyEntry = parent.getItemAtPosition(position).toString();

				// Retrieving the currency code
				int parStart = currencyEntry.indexOf("(");
				// Same code extraction as showBalance, e.g. "(usd)" gives "USD".
				currencyCode = currencyEntry.substring(parStart + 1, parStart + 4).toUpperCase();
				//parse exchange rates
				String[] arrayCurr = Pattern.compile(":").split(exchangeRates);
				for (int i = 0; i < arrayCurr.length; i++) {
					String currencyRecord = arrayCurr[i];
					if (currencyRecord.substring(0, 3).equals(currencyCode)) {
						// rate of the selected currency
						String[] currencyFields = Pattern.compile("/").split(currencyRecord);
						exchangeRate = Float.parseFloat(currencyFields[2]);
					}
				}
				TextView tv1 = (TextView) findViewById(R.id.pig);  
				try
				{
					prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
					// Converts the balance stored as "lastbal" (default "0"), accepting comma
					// decimals.
					String lastBal = prefs.getString("lastbal","0").replaceAll(",",".");
					float convertedBalance = Float.parseFloat(lastBal);
					convertedBalance = convertedBalance * exchangeRate;
					tv1.setText(String.format("%.2f", convertedBalance) + " " + currencyCode);
					prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
					// The default "USD" has no "(", so indexOf gives -1 and substring(0, 3) reads
					// "USD". The entry is saved only when its code differs from the stored one.
					// Any exception here is swallowed.
					String zecurrency = prefs.getString("zecurrency","USD");
					int savedParStart = zecurrency.indexOf("(");
					if(!zecurrency.substring(savedParStart + 1, savedParStart + 4).toUpperCase().equalsIgnoreCase(currencyCode)) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("zecurrency", currencyEntry);
						editor.commit(); 
					}
				} catch (Exception  e) {}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
