/*
 * Tests the help menu of SipHome. The help button shows a list in the dialog fragment tagged
 * dialog, and each entry either starts an activity, shows another tagged dialog fragment, or only
 * toasts. The helpers chain: menu clears the recorded activities and opens the list, and titles
 * reads each row's text. choose clicks an entry by its title and returns the activity it started,
 * or null. Every test registers through Device first, and the static FeatureFlags.regularCallsHelp
 * is reset afterwards so a test that turns it on changes no other test.
 */
package com.taldeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.taldeno.ui.CallHistory;
import com.taldeno.ui.Myaccount;
import com.taldeno.ui.SipHome;
import com.taldeno.ui.Tabfav;
import com.taldeno.ui.help.WeirdWC;
import com.taldeno.ui.rates.TabRates;
import com.taldeno.utils.FeatureFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {
	private SipHome home;

	@Before
	public void setUp() {
		Device.setUp();
		Device.register();
	}

	@After
	public void tearDown() {
		FeatureFlags.regularCallsHelp = false;
	}

	@Test
	public void helpMenuListsItsEntriesAndEachOpensWhatItSays() {
		start();
		assertEquals(Arrays.asList("Disconnect", "How to dial", "Rates", "My account", "Settings", "Order credit",
				"Contact support", "Call log", "Favourites", "Other apps", "Legal information"), titles(menu()));
		FeatureFlags.regularCallsHelp = true;
		// With the flag on, an extra entry appears at index 3, ahead of My account.
		assertEquals("Help for regular calls", titles(menu()).get(3));

		// Entries that show a dialog start no activity, so choose returns null and the dialog is
		// then found by its fragment tag.
		assertNull(choose("Legal information"));
		assertEquals("file:///android_asset/legal.html",
				shadowOf((WebView) shown("issues").findViewById(R.id.webview)).getLastLoadedUrl());
		assertNull(choose("How to dial"));
		assertEquals("support@voip-provider.example", ((TextView) shown("dial").findViewById(R.id.txt_support)).getText().toString());
		assertEquals(TabRates.class.getName(), opened("Rates"));
		assertEquals(WeirdWC.class.getName(), opened("Help for regular calls"));
		assertEquals(Myaccount.class.getName(), opened("My account"));
		// The order page carries the account's username as its query value.
		assertEquals("http://www.voip-provider.example/order.rhtml?u=" + user(), choose("Order credit").getDataString());
		// Support mail goes through a chooser, so the mail intent is the one wrapped in
		// EXTRA_INTENT.
		Intent mail = choose("Contact support").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("support@voip-provider.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Support (TaldeNo, account " + user() + ")", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(CallHistory.class.getName(), opened("Call log"));
		assertEquals(Tabfav.class.getName(), opened("Favourites"));
		assertNull(choose("Other apps"));
		assertNotNull(shown("other").findViewById(R.id.but_tribapp));
	}

	@Test
	public void orderWithoutARegisteredAccountOnlyToasts() {
		start();
		// An accregistered of noreg gives the reinstall toast and an empty one gives the
		// no-network toast; no page opens in either case.
		for (String reg : new String[] { "noreg", "" }) {
			Device.prefs().edit().putString("accregistered", reg).commit();
			assertNull(choose("Order credit"));
			assertEquals(home.getString(reg.isEmpty() ? R.string.nonet : R.string.please_reinstall), ShadowToast.getTextOfLatestToast());
		}
		// Even when registered, an empty username gives the reinstall toast.
		Device.prefs().edit().putString("username", "").putString("accregistered", "reg").commit();
		assertNull(choose("Order credit"));
		assertEquals(home.getString(R.string.please_reinstall), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherAppsOfflineOnlyToastsOnlineHidesTheEntryOpensTheStoreAndCloses() {
		start();
		// Each button sits with its label: i ^ 1 pairs 0 with 1, 2 with 3 and 4 with 5. i / 2
		// picks the app whose store page that pair opens, so both views of a pair must act alike.
		int[] views = { R.id.but_sim, R.id.tribsim, R.id.but_ycb, R.id.ycbpub, R.id.but_tribapp, R.id.tribapp };
		String[] apps = { "simapp", "business", "companionapp" };
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after each offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		for (int i = 0; i < views.length; i++) {
			choose("Other apps");
			DialogFragment other = fragment("other");
			View entry = other.getDialog().findViewById(views[i]), pair = other.getDialog().findViewById(views[i ^ 1]);
			assertTrue(entry.getVisibility() == View.VISIBLE && pair.getVisibility() == View.VISIBLE);
			shadowOf(cm).setActiveNetworkInfo(null);
			entry.performClick();
			// Runs posted work so the toast and any fragment change have happened before the
			// checks.
			ShadowLooper.idleMainLooper();
			assertEquals(home.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
			// Offline, the dialog must stay open with the entry still visible, so the user can
			// retry.
			assertTrue(other.getDialog().isShowing() && entry.getVisibility() == View.VISIBLE);

			shadowOf(cm).setActiveNetworkInfo(network);
			entry.performClick();
			ShadowLooper.idleMainLooper();
			// Once the store opens, the clicked pair hides and the Other apps fragment is removed.
			assertTrue(entry.getVisibility() == View.INVISIBLE && pair.getVisibility() == View.INVISIBLE);
			assertTrue(shadowOf(home).getNextStartedActivity().getDataString().matches("https://market\\.android\\.com/details\\?id=\\S*" + apps[i / 2] + "&.*"));
			assertFalse(other.isAdded());
		}
	}

	@Test
	public void helpPromptYesOpensTheMarketAndReportsYesNoReportsNo() {
		// Setting has_been_quit before start makes SipHome open its help prompt.
		Device.prefs().edit().putBoolean("has_been_quit", true).commit();
		start();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.helpyes).performClick();
		assertFalse(prompt.isShowing());
		assertEquals("market://details?id=com.taldeno", shadowOf(home).getNextStartedActivity().getDataString());
		// The answer reaches the server in the background, so the test waits until WebService
		// lists it for this user.
		Device.waitFor(() -> WebService.helpAnswers(user()).equals(Arrays.asList("y")));

		// has_been_quit is cleared once the prompt is handled, and is set again so that the next
		// start prompts once more.
		Device.waitFor(() -> !Device.prefs().getBoolean("has_been_quit", true));
		Device.prefs().edit().putBoolean("has_been_quit", true).commit();
		start();
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.helpno).performClick();
		assertFalse(again.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
		// Answers add up per user, so the no makes the list y then n.
		Device.waitFor(() -> WebService.helpAnswers(user()).equals(Arrays.asList("y", "n")));
	}

	@Test
	public void weirdWcShowsItsHelpAndGoesUpToSipHome() {
		WeirdWC help = Robolectric.buildActivity(WeirdWC.class).setup().get();
		ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
		assertEquals(help.getString(R.string.regular_calls_help), ((TextView) content.getChildAt(0)).getText().toString());
		shadowOf(help).clickMenuItem(android.R.id.home);
		assertEquals(SipHome.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	/**
	 * Builds a fresh SipHome and waits for accregistered to appear, so every test sees the
	 * registration result before using the menu.
	 */
	private void start() {
		home = Robolectric.buildActivity(SipHome.class).setup().get();
		Device.waitFor(() -> Device.prefs().contains("accregistered"));
	}

	/**
	 * Clearing the recorded activities first means choose returns only what this click started.
	 * Idling the looper attaches the dialog fragment before it is looked up.
	 */
	private ListView menu() {
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.helpButton).performClick();
		ShadowLooper.idleMainLooper();
		return (ListView) shown("dialog").findViewById(android.R.id.list);
	}

	/**
	 * Builds each row's view from the adapter, as the list would, so the titles are the text the
	 * user sees.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return titles;
	}

	private Intent choose(String title) {
		ListView list = menu();
		list.performItemClick(null, titles(list).indexOf(title), 0);
		ShadowLooper.idleMainLooper();
		return shadowOf(home).getNextStartedActivity();
	}

	private String opened(String title) {
		// Only for entries that start an activity; on a dialog entry choose returns null.
		return choose(title).getComponent().getClassName();
	}

	private DialogFragment fragment(String tag) {
		return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private Dialog shown(String tag) {
		return fragment(tag).getDialog();
	}

	/**
	 * Read from prefs on each call, since tests change the username.
	 */
	private static String user() {
		return Device.prefs().getString("username", "");
	}
}
