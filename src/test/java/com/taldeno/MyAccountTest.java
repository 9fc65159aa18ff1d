/*
 * Tests the Myaccount screen and the call history: balance and currency, the order link, deleting
 * calls, the voice pitch controls, choosing a country, and the call rows. home registers the
 * device, starts SipHome and the service it asked for, and waits until the account reads reg.
 * account(h) reaches Myaccount through SipHome's button, while account() builds it alone for tests
 * that need no server. WebService supplies balances, currencies and call records, and the static
 * FeatureFlags.voiceOption is reset after each test.
 */
package com.taldeno;

import static com.taldeno.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import com.taldeno.api.CallLogs;
import com.taldeno.ui.*;
import com.taldeno.utils.FeatureFlags;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
	/**
	 * Kept so a test can pause and resume SipHome after leaving it, as the call-history tap does.
	 */
	private ActivityController<SipHome> home;

	@Before
	public void setUp() {
		Device.setUp();
	}

	@After
	public void tearDown() {
		FeatureFlags.voiceOption = false;
	}

	private SipHome home() {
		register();
		home = Robolectric.buildActivity(SipHome.class).setup();
		startRequestedService();
		waitFor(() -> "reg".equals(prefs().getString("accregistered", "")));
		return home.get();
	}

	private Myaccount account(SipHome h) {
		h.findViewById(R.id.weird_btn).performClick();
		return next(Myaccount.class);
	}

	private Myaccount account() {
		return Robolectric.buildActivity(Myaccount.class).setup().get();
	}

	/**
	 * Counts the local call log rows through the content resolver.
	 */
	private int logs() {
		return app().getContentResolver().query(CallLogs.CONTENT_URI, null, null, null, null).getCount();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void balanceShowsInTheSavedCurrencyAndANewChoiceIsKept() {
		// Entries are code/name/rate separated by colons, with rates relative to USD.
		WebService.setCurrencies("USD/US Dollar/1:EUR/Euro/0.9");
		SipHome h = home();
		// lastbal uses a comma decimal: 12,5 reads as 12.5, and in Euro 12.5 × 0.9 gives 11.25
		// EUR.
		prefs().edit().putString("lastbal", "12,5").putString("zecurrency", "Euro (EUR)").commit();
		Myaccount a = account(h);
		TextView balance = (TextView) a.findViewById(R.id.pig);
		waitFor(() -> balance.length() > 0);
		assertEquals("11.25 EUR", balance.getText().toString());
		((Spinner) a.findViewById(R.id.choose_cur)).setSelection(0);
		// The spinner callback is posted, so the looper is idled before checking that USD shows
		// 12.50 and is saved as name (code).
		ShadowLooper.idleMainLooper();
		assertEquals("12.50 USD", balance.getText().toString());
		assertEquals("US Dollar (USD)", prefs().getString("zecurrency", ""));
	}

	@Test
	public void orderOpensThePageForARegisteredUserElseAToast() {
		Myaccount a = account(home());
		a.findViewById(R.id.order).performClick();
		Intent order = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, order.getAction());
		assertEquals("http://www.voiceservice.example/order.rhtml?u=" + DEVICE_ID, order.getDataString());
		// Three failing states: an empty username with reg gives the reinstall toast, an empty
		// accregistered gives the no-network toast, and noreg gives the reinstall toast.
		String[] username = { "", "u", "u" };
		String[] registered = { "reg", "", "noreg" };
		int[] toast = { R.string.please_reinstall, R.string.nonet, R.string.please_reinstall };
		for (int i = 0; i < 3; i++) {
			prefs().edit().putString("username", username[i]).putString("accregistered", registered[i]).commit();
			a.findViewById(R.id.order).performClick();
			assertEquals(a.getString(toast[i]), ShadowToast.getTextOfLatestToast());
		}
		// None of the failing clicks may open the order page.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void deleteCallsAsksThenClearsLogsServerRecordsAndLastDialed() {
		SipHome h = home();
		((TextView) h.findViewById(R.id.digitsText)).setText("33145678900");
		// Dialing stores lastdialed and adds one local log row; the server record is added
		// separately.
		h.findViewById(R.id.dialButton).performClick();
		WebService.addCall(DEVICE_ID, "33145678900", "2024-03-05 14:07", 3, "0.25");
		assertTrue(prefs().contains("lastdialed"));
		View delete = account(h).findViewById(R.id.delcalls);
		delete.performClick();
		// Declining must keep the single local row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, logs());
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(h.getString(R.string.callLog_delDialog_message), shadowOf(confirm).getMessage());
		// Confirming must clear this device's server records, remove lastdialed and empty the
		// local log.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> WebService.callCount(DEVICE_ID) == 0);
		assertFalse(prefs().contains("lastdialed"));
		assertEquals(0, logs());
	}

	@Test
	public void voiceRadiosAndBarFollowEachOtherAndSetThePitch() {
		FeatureFlags.voiceOption = true;
		Myaccount a = account();
		SeekBar bar = (SeekBar) a.findViewById(R.id.voice_skb);
		int[] radios = { R.id.vdeep, R.id.vscarry, R.id.vnormal, R.id.vfunny, R.id.vchipmunk };
		// Radio i moves the bar to steps[i] and saves it as skbProgr. One step off checks the
		// hidden radio, and going back to the exact step checks radio i again.
		int[] steps = { 200, 350, 500, 600, 750 };
		for (int i = 0; i < 5; i++) {
			a.findViewById(radios[i]).performClick();
			assertEquals(steps[i], bar.getProgress());
			assertEquals(steps[i], prefs().getInt("skbProgr", 0));
			bar.setProgress(steps[i] + 1);
			assertTrue(((RadioButton) a.findViewById(R.id.vhidden)).isChecked());
			bar.setProgress(steps[i]);
			assertTrue(((RadioButton) a.findViewById(radios[i])).isChecked());
		}
		// Progress maps to a pitch saved as voiceopt, checked at eleven points within 0.0001: 0
		// gives 0.1, 350 gives 0.85, 550 gives 1.15 and 1000 gives 4.
		int[] progress = { 0, 150, 250, 350, 450, 550, 650, 750, 850, 950, 1000 };
		float[] pitch = { 0.1F, 0.55F, 0.75F, 0.85F, 0.95F, 1.15F, 1.525F, 2.05F, 2.725F, 3.55F, 4F };
		for (int i = 0; i < progress.length; i++) {
			bar.setProgress(progress[i]);
			assertEquals(pitch[i], prefs().getFloat("voiceopt", 0), 0.0001);
		}
	}

	@Test
	public void flagPicksACountryShownAndSavedAndInfoOpensItsDialog() {
		account().findViewById(R.id.img_ctryflag).performClick();
		CountryCodeTab tab = next(CountryCodeTab.class);
		// The F tab's content intent is used to build its CountryCode list directly.
		Intent letterF = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag("F")).getContentAsIntent();
		TableLayout rows = (TableLayout) Robolectric.buildActivity(CountryCode.class, letterF).setup().get()
				.findViewById(R.id.tab_country);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Column 1 of each row holds the country name, and a click there picks it.
			View name = ((TableRow) rows.getChildAt(i)).getChildAt(1);
			if ("France".contentEquals(((TextView) name).getText())) {
				name.performClick();
			}
		}
		// Picking relaunches Myaccount, which must show the name, save the ISO code and show the
		// matching flag.
		Myaccount a = next(Myaccount.class);
		assertEquals("France", text(a.getWindow().getDecorView(), R.id.tx_ctryname));
		assertEquals("FR", prefs().getString("isoctry", ""));
		ImageView flag = (ImageView) a.findViewById(R.id.img_ctryflag);
		assertEquals(R.drawable.flag_fr48, shadowOf(flag.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.img_whatisctry).performClick();
		assertEquals(a.getString(R.string.my_country_info),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void callHistoryRowsShowNameNumberAndDetailsAndATapSetsTheDialer() throws Exception {
		SipHome h = home();
		contacts.addContact("Alice", "33145678900", Phone.TYPE_MOBILE);
		WebService.addCall(DEVICE_ID, "33145678900", "2024-03-05 14:07", 3, "0.25");
		// The server time is read as GMT; the row must show that instant in the device's zone,
		// with k for the hour.
		Date gmt = new SimpleDateFormat("yyyy-MM-dd HH:mmZ").parse("2024-03-05 14:07+0000");
		CallHistory history = null;
		// Each later pass adds one call to a second number and reopens the history, so the count
		// equals records and row 0 stays Alice's call.
		for (int records = 1; records <= 3; records++) {
			if (records > 1) WebService.addCall(DEVICE_ID, "4915112345", "2024-03-06 09:30", 12, "1.5");
			history = Robolectric.buildActivity(CallHistory.class).setup().get();
			ListView shown = history.getListView();
			waitFor(() -> shown.getAdapter() != null);
			assertEquals(records, shown.getAdapter().getCount());
			View row = shown.getAdapter().getView(0, null, shown);
			assertEquals("Alice  33145678900", text(row, R.id.dst));
			// 3 minutes at 0.25 shows as $0.250, with the cost given to three decimals.
			assertEquals(new SimpleDateFormat("MM-dd k:mm").format(gmt) + " - 3 minute - $0.250", text(row, R.id.details));
		}
		ListView list = history.getListView();
		View row = list.getAdapter().getView(1, null, list);
		// No contact has this number, so only the two spaces come before it.
		assertEquals("  4915112345", text(row, R.id.dst));
		row.performClick();
		assertTrue(history.isFinishing());
		// The tapped number reaches the dialer when SipHome resumes.
		home.pause().resume();
		assertEquals("4915112345", text(h.getWindow().getDecorView(), R.id.digitsText));
	}

	@Test
	public void reusedCallRowsShowOnlyTheirOwnIconsDetailsAndTap() {
		CallHistory history = Robolectric.buildActivity(CallHistory.class).setup().get();
		// Row 0 has empty date, minutes and cost; row 1 has a full record.
		CallRowAdapter rows = new CallRowAdapter(history, new String[] { "33145678900", "4915112345" },
				new String[] { "", "03-06 9:30" }, new String[] { "", "12" }, new String[] { "", "1.5" });
		ListView list = history.getListView();
		View row = rows.getView(0, null, list);
		// Binding row 1 into row 0's view recycles it, as the list would.
		rows.getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.calltype).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.redial).getVisibility());
		// Rebinding row 0 must clear row 1's details, and a tap must then not finish the history.
		rows.getView(0, row, list);
		assertEquals("", text(row, R.id.details));
		row.performClick();
		assertFalse(history.isFinishing());
	}

	@Test
	public void callHistoryWithoutRecordsShowsOneRowAndWithoutServerAToast() {
		// With no records, whether the username is empty or set, the list holds one row with the
		// no-history text.
		WebService.setBalance("u", 0);
		for (String user : new String[] { "", "u" }) {
			prefs().edit().putString("username", user).commit();
			CallHistory history = Robolectric.buildActivity(CallHistory.class).setup().get();
			waitFor(() -> history.getListAdapter() != null);
			assertEquals(1, history.getListAdapter().getCount());
			View row = history.getListAdapter().getView(0, null, history.getListView());
			assertEquals("  " + history.getString(R.string.no_call_history), text(row, R.id.dst));
		}
		// With the server stopped, the history toasts no network and never gets an adapter.
		WebService.stop();
		CallHistory history = Robolectric.buildActivity(CallHistory.class).setup().get();
		waitFor(() -> history.getString(R.string.nonet).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(history.getListAdapter());
	}
}
