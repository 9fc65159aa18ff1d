/*
 * Tests country selection and detection. This covers the A to Z tabbed country list opened from
 * the dialer's flag, how a pick routes back according to the "from" extra, and the country name
 * and flag shown while a number is typed. It also covers RewriteRules' correction of numbers to
 * the saved country. The list is compared against the country table of the app's content provider.
 * Helpers build each letter's CountryCode activity from its tab spec's intent and find a row by
 * its visible name.
 */
package com.taldeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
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

import com.taldeno.rewrite.RewriteRules;
import com.taldeno.ui.CountryCode;
import com.taldeno.ui.CountryCodeTab;
import com.taldeno.ui.SipHome;
import com.taldeno.ui.dialpad.DialerFragment;

import java.util.ArrayList;
import java.util.List;

import standin.SipServer;

@RunWith(RobolectricTestRunner.class)
public class CountryListTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void listOpensOnAListsEveryCountryUnderItsLetterWithItsFlagAndAPickPrefixesTheDialer() {
		DialerFragment dialer = dialer();
		// Tapping the flag starts CountryCodeTab, which opens on the "A" tab.
		dialer.getView().findViewById(R.id.img_flag).performClick();
		CountryCodeTab tab = Device.next(CountryCodeTab.class);
		assertEquals("A", tab.getTabHost().getCurrentTabTag());

		List<String> listed = new ArrayList<String>();
		// Every letter tab is walked in order. In each row, child 0 is the flag image and child 1
		// is the name, and each row is recorded as its name plus the flag's resource entry name.
		for (char letter = 'A'; letter <= 'Z'; letter++) {
			TableLayout rows = (TableLayout) letter(tab, "" + letter).findViewById(R.id.tab_country);
			for (int i = 0; i < rows.getChildCount(); i++) {
				TableRow row = (TableRow) rows.getChildAt(i);
				int flag = shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId();
				listed.add(((TextView) row.getChildAt(1)).getText() + " " + tab.getResources().getResourceEntryName(flag));
			}
		}
		List<String> countries = new ArrayList<String>();
		// The expected entries come from the provider sorted by name. Each flag name is built from
		// the ISO code, so "FR" gives flag_fr48. The two lists match only if the tabs run A to Z
		// and rows run by name within each tab.
		Cursor c = tab.getContentResolver().query(Uri.parse("content://com.taldeno.toolbox.databasecprovider/country"),
				new String[] { "name", "ISOCode" }, null, null, "name");
		while (c.moveToNext()) {
			countries.add(c.getString(0) + " flag_" + c.getString(1).toLowerCase() + "48");
		}
		c.close();
		assertEquals(countries, listed);

		// Picking France from the dialer's list returns to SipHome with the calling code 33 in the
		// digits field.
		row(letter(tab, "F"), "France").getChildAt(0).performClick();
		DialerFragment picked = (DialerFragment) Device.next(SipHome.class).getDialerFragment();
		assertEquals("33", digits(picked).getText().toString());
	}

	@Test
	public void pickByFlagOrNameGoesWhereFromSays() {
		// Each caller is tried with both the flag (view 0) and the name (view 1).
		for (String from : new String[] { "SipHome", "Myaccount", "Register" }) {
			for (int view = 0; view < 2; view++) {
				Intent open = new Intent(Device.app(), CountryCodeTab.class).putExtra("from", from);
				CountryCodeTab tab = Robolectric.buildActivity(CountryCodeTab.class, open).setup().get();
				CountryCode list = letter(tab, "I");
				// The static prefix is cleared before each pick, so a value left by an earlier
				// pick cannot satisfy the check.
				DialerFragment.pendingPrefix = null;
				row(list, "Italy").getChildAt(view).performClick();
				Intent back = shadowOf(Device.app()).getNextStartedActivity();
				assertEquals("com.taldeno.ui." + from, back.getComponent().getClassName());
				// A SipHome caller gets no isocountry extra, but the prefix "39" is left in
				// DialerFragment.pendingPrefix. The other two callers get ISO "IT" and no prefix.
				assertEquals(from.equals("SipHome") ? null : "IT", back.getStringExtra("isocountry"));
				assertEquals(from.equals("SipHome") ? "39" : null, DialerFragment.pendingPrefix);
				assertTrue(list.isFinishing());
			}
		}
		// The static field is cleared so later tests do not inherit the last pick.
		DialerFragment.pendingPrefix = null;
	}

	@Test
	public void typingANumberShowsItsCountry() {
		DialerFragment dialer = dialer();
		assertEquals("France", detected(dialer, "33145678900"));
		assertEquals(R.drawable.flag_fr48, shadowOf(((ImageView) dialer.getView().findViewById(R.id.img_flag))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sharedCallingCodesAreToldApartByAreaCodeAndIsoCodesIgnoreCase() {
		DialerFragment dialer = dialer();
		// Shared codes are split by the digits that follow them: 1416 gives Canada, 1212 the
		// United States, 7701 Kazakhstan and 7495 Russia. For 358, 18 gives Aland Islands and 9
		// gives Finland. A leading 00 is dropped before lookup, so 007916 gives Russia.
		assertEquals("Canada", detected(dialer, "14165551234"));
		assertEquals("United States", detected(dialer, "12125551234"));
		assertEquals("Kazakhstan", detected(dialer, "77012345678"));
		assertEquals("Russia", detected(dialer, "74951234567"));
		assertEquals("Aland Islands", detected(dialer, "35818123456"));
		assertEquals("Finland", detected(dialer, "358912345678"));
		assertEquals("Russia", detected(dialer, "0079161234567"));
	}

	@Test
	public void nationalNumberIsCorrectedToTheSavedCountryAndDialed() {
		// With FR saved, the national number "01 45 67 89 00" is corrected. A confirmation whose
		// message begins with the country name and a blank line appears before the call.
		Device.prefs().edit().putString("isoctry", "FR").commit();
		DialerFragment dialer = dialer();
		Device.startRequestedService();
		digits(dialer).setText("01 45 67 89 00");
		dialer.getView().findViewById(R.id.dialButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("France\n\n"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, SipServer.calls().size());
		// The call goes out as 33145678900 with the device-id suffix.
		assertTrue(SipServer.calls().get(0).endsWith(" -> sip:33145678900_" + Device.DEVICE_ID + "@sip.voip-service.example:115"));
	}

	@Test
	public void correctionStripsIddAndFlaggedZerosAndLeavesWhatItCannotParse() {
		Device.prefs().edit().putString("isoctry", "FR").commit();
		// With FR saved, both 0033145678900 and 00330145678900 become 33145678900; the zero after
		// 33 is dropped in the second.
		assertEquals("33145678900", RewriteRules.rewriteNumber(Device.app(), 0, "0033145678900"));
		assertEquals("33145678900", RewriteRules.rewriteNumber(Device.app(), 0, "00330145678900"));
		// The saved ISO code is given in lower case here, and the results must still follow the
		// Italian rules.
		Device.prefs().edit().putString("isoctry", "it").commit();
		// For Italy, the zero after 39 is kept and 0280000000 is left unchanged, while 0612345678
		// loses its leading zero.
		assertEquals("39061234567", RewriteRules.rewriteNumber(Device.app(), 0, "0039061234567"));
		assertEquals("0280000000", RewriteRules.rewriteNumber(Device.app(), 0, "0280000000"));
		assertEquals("612345678", RewriteRules.rewriteNumber(Device.app(), 0, "0612345678"));
		// With no saved country, a national number passes through unchanged.
		Device.prefs().edit().remove("isoctry").commit();
		assertEquals("0145678900", RewriteRules.rewriteNumber(Device.app(), 0, "0145678900"));
	}

	/**
	 * Registers and builds SipHome without starting the service. Idling the looper lets the dialer
	 * fragment's view exist before tests read it.
	 */
	private static DialerFragment dialer() {
		Device.register();
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		ShadowLooper.idleMainLooper();
		return (DialerFragment) home.getDialerFragment();
	}

	private static EditText digits(DialerFragment dialer) {
		return (EditText) dialer.getView().findViewById(R.id.digitsText);
	}

	private static String detected(DialerFragment dialer, String number) {
		digits(dialer).setText(number);
		return ((TextView) dialer.getView().findViewById(R.id.countryy)).getText().toString();
	}

	private static CountryCode letter(CountryCodeTab tab, String letter) {
		// The tab spec's content intent is built into a new CountryCode activity, the same one the
		// tab would host.
		Intent intent = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag(letter)).getContentAsIntent();
		return Robolectric.buildActivity(CountryCode.class, intent).setup().get();
	}

	private static TableRow row(CountryCode list, String name) {
		TableLayout rows = (TableLayout) list.findViewById(R.id.tab_country);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TableRow row = (TableRow) rows.getChildAt(i);
			if (((TextView) row.getChildAt(1)).getText().toString().equals(name)) {
				return row;
			}
		}
		// Throwing here with the missing name fails the test.
		throw new AssertionError(name);
	}
}
