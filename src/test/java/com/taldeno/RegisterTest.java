/*
 * Robolectric tests of the registration screen, each starting from Device.setUp. The main test
 * taps the register button and checks the whole path: a progress dialog shows, the device is
 * registered with the test web service, the screen closes, the device id and country are saved, a
 * SIP account row exists, and the dialer opens next. Other tests cover picking a country through
 * the lettered country tabs, a refused registration and an unreachable server, the country info
 * dialog, and the order of the sources for the country shown. The helpers register() and
 * countryShown() run the activity through its full lifecycle before acting on it.
 */
package com.taldeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.taldeno.api.SipProfile;
import com.taldeno.ui.CountryCode;
import com.taldeno.ui.CountryCodeTab;
import com.taldeno.ui.Register;
import com.taldeno.ui.SipHome;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void registerSavesTheDeviceInsertsItsSipAccountAndOpensTheDialer() {
		// A country saved beforehand must survive registration: the check below expects "DE" still
		// there afterwards.
		Device.prefs().edit().putString("isoctry", "DE").commit();
		// The line number becomes the clid parameter, and its plus is URL-encoded, so
		// "+15551234567" arrives as "clid=%2B15551234567" at the end of the raw query.
		shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15551234567");
		Register register = register();
		// The progress dialog must already be showing straight after the click, before
		// registration has finished.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The screen only closes once registration has finished, so waiting on isFinishing puts
		// every check below after it.
		Device.waitFor(() -> register.isFinishing());

		assertFalse(progress.isShowing());
		assertTrue(WebService.isRegistered(Device.DEVICE_ID));
		assertTrue(WebService.lastQuery("register.rb").endsWith("&clid=%2B15551234567"));
		assertEquals(Device.DEVICE_ID, Device.prefs().getString("username", ""));
		assertEquals(Device.DEVICE_ID, Device.prefs().getString("deviceid", ""));
		assertEquals("DE", Device.prefs().getString("isoctry", ""));
		// The registration also writes a SIP account, and its first row must carry Device.AOR as
		// its account id.
		Cursor c = register.getContentResolver().query(SipProfile.ACCOUNTS_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(Device.AOR, c.getString(c.getColumnIndex(SipProfile.FIELD_ACC_ID)));
		c.close();
		Device.next(SipHome.class);
	}

	@Test
	public void pickedCountryIsShownAndSavedByTheRegistration() {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		View flag = register.findViewById(R.id.img_ctryflag);
		// The flag and the country name share one click listener, so clicking the flag covers
		// both.
		assertSame(shadowOf(flag).getOnClickListener(), shadowOf((View) register.findViewById(R.id.tx_ctryname)).getOnClickListener());
		// The click closes this Register; the chosen country comes back in a new Register, fetched
		// below.
		flag.performClick();
		assertTrue(register.isFinishing());
		CountryCodeTab tab = Device.next(CountryCodeTab.class);
		// The tab tagged "F" holds the intent for that letter's country list; building CountryCode
		// with it gives a table whose rows have the country name as their second child.
		Intent letter = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag("F")).getContentAsIntent();
		TableLayout rows = (TableLayout) Robolectric.buildActivity(CountryCode.class, letter).setup().get()
				.findViewById(R.id.tab_country);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) ((TableRow) rows.getChildAt(i)).getChildAt(1);
			if (name.getText().toString().equals("France")) {
				name.performClick();
			}
		}

		Register picked = Device.next(Register.class);
		assertEquals("France", ((TextView) picked.findViewById(R.id.tx_ctryname)).getText().toString());
		// The flag is compared by the drawable's resource id, not by its pixels.
		assertEquals(R.drawable.flag_fr48, shadowOf(((ImageView) picked.findViewById(R.id.img_ctryflag))
				.getDrawable()).getCreatedFromResId());
		picked.findViewById(R.id.register).performClick();
		Device.waitFor(() -> picked.isFinishing());
		// The saved code is the upper-case "FR" for the picked France.
		assertEquals("FR", Device.prefs().getString("isoctry", ""));
	}

	@Test
	public void refusalClosesTheScreenAndNoServerKeepsIt() {
		// With ANDROID_ID blanked, the test expects a refusal: the acct_regerror toast, a closed
		// screen and no saved username.
		Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		Register refused = register();
		Device.waitFor(() -> refused.isFinishing());
		assertEquals(refused.getString(R.string.acct_regerror), ShadowToast.getTextOfLatestToast());
		assertEquals("", Device.prefs().getString("username", ""));

		// With the server stopped, the screen must stay open and drop its progress dialog, and
		// nothing is saved.
		WebService.stop();
		Register offline = register();
		// Nothing finishes on this path, so the wait is for the nonet toast instead.
		Device.waitFor(() -> offline.getString(R.string.nonet).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(offline.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", Device.prefs().getString("username", ""));
	}

	@Test
	public void countryInfoDialogOpensAndCloses() {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		register.findViewById(R.id.img_whatisctry).performClick();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(register.getString(R.string.my_country_info), shadowOf(info).getMessage());
		// Dismissing the dialog from a button click is posted to the main looper, so the looper
		// must be idled before isShowing turns false.
		info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(info.isShowing());
	}

	@Test
	public void countryComesFromTheListElseTheSavedOneElseTheSim() {
		// Sources in rising priority: SIM "it" gives Italy; a saved "es" beats the SIM and gives
		// Spain; an "isocountry" extra of "PT" beats both and gives Portugal.
		shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("it");
		assertEquals("Italy", countryShown(new Intent()));
		Device.prefs().edit().putString("isoctry", "es").commit();
		assertEquals("Spain", countryShown(new Intent()));
		assertEquals("Portugal", countryShown(new Intent().putExtra("isocountry", "PT")));
	}

	/**
	 * Builds Register through setup and taps register, leaving the caller to wait for the result.
	 */
	private static Register register() {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		register.findViewById(R.id.register).performClick();
		return register;
	}

	private static String countryShown(Intent intent) {
		// The intent needs Register as its component, since new Intent() names none and extras
		// alone cannot start the activity.
		intent.setClass(Device.app(), Register.class);
		Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
		return ((TextView) register.findViewById(R.id.tx_ctryname)).getText().toString();
	}
}
