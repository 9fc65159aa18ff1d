/*
 * Robolectric tests of the settings screens, each starting from Device.setUp. The main list's rows
 * open grouped screens, whose titles and preference keys are checked, and the tests follow changed
 * settings into the rest of the app. A new STUN server must reach the SIP registration, use_video
 * must show the dialer's video button, and the dial-pad vibration must change after leaving the
 * settings opened from the help menu. The theme list is checked against installed theme packages.
 * Every test goes through the helpers openGroup, click and setText, which click list rows and idle
 * the main looper.
 */
package com.taldeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.taldeno.ui.SipHome;
import com.taldeno.ui.help.HelpMenuDialog;
import com.taldeno.ui.prefs.PrefsFast;
import com.taldeno.ui.prefs.cupcake.MainPrefs;
import com.taldeno.ui.prefs.cupcake.PrefsLoaderActivity;
import com.taldeno.utils.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.SipServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void eachGroupOpensItsTitledScreenOfTheKeysTheCodeReadsAndUseVideoShowsTheVideoButton() {
		MainPrefs main = Robolectric.buildActivity(MainPrefs.class).setup().get();
		// Titles and keys are in the order of the four rows: network, calls, media, interface.
		// Each keys entry is written as List.toString gives it, for example "[stun_server]".
		int[] titles = { R.string.prefs_network, R.string.prefs_calls, R.string.prefs_media, R.string.prefs_ui };
		String[] keys = { "[stun_server]", "[use_video, rewrite_rules_dialer]", "[dial_press_tone, dial_press_vibrate]",
				"[start_with_text_dialer, selected_theme]" };
		PrefsLoaderActivity calls = null;
		for (int i = 0; i < 4; i++) {
			// The row view is built straight from the adapter, so its icon, summary and title can
			// be checked without drawing the list.
			View row = main.getListView().getAdapter().getView(i, null, main.getListView());
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
			assertTrue(((TextView) row.findViewById(android.R.id.summary)).length() > 0);
			PrefsLoaderActivity group = openGroup(main, i);
			assertEquals(main.getString(titles[i]), group.getTitle().toString());
			assertEquals(group.getTitle(), ((TextView) row.findViewById(android.R.id.title)).getText().toString());
			assertEquals(keys[i], keys(group.getPreferenceScreen()).toString());
			// The calls group (row 1) is kept so that its first preference, use_video, can be
			// toggled after the loop.
			calls = i == 1 ? group : calls;
		}
		// Row 0 of the calls group is use_video, so this click toggles it; the dialer built after
		// registration must then show the video button.
		click(calls, 0);

		Device.register();
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		assertEquals(View.VISIBLE, home.getDialerFragment().getView().findViewById(R.id.videoCallButton).getVisibility());
	}

	@Test
	public void stunServerShowsItsValueAsSummaryAndTheServiceRegistersWithIt() {
		MainPrefs main = Robolectric.buildActivity(MainPrefs.class).setup().get();
		PrefsLoaderActivity network = openGroup(main, 0);
		setText(network, "stun_server", "stun.example.org:3478");
		assertEquals("stun.example.org:3478", network.findPreference("stun_server").getSummary());
		// Reopening the group must show the same summary, so the value is stored and not only held
		// by the open screen.
		assertEquals("stun.example.org:3478", openGroup(main, 0).findPreference("stun_server").getSummary());

		Device.register();
		Robolectric.buildActivity(SipHome.class).setup();
		Device.startRequestedService();
		// Index 2 of SipServer's registration record is the STUN server, after the registrar and
		// the username.
		assertEquals("stun.example.org:3478", SipServer.registration(Device.AOR)[2]);
	}

	@Test
	public void leavingTheHelpMenuSettingsRestartsTheServiceAndRereadsTheDialPadSettings() {
		Device.register();
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		Device.startRequestedService();
		View dialer = home.getDialerFragment().getView();
		Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
		dialer.findViewById(R.id.button1).performClick();
		// Vibration on key press is on before the settings change, so the first press must
		// vibrate.
		assertTrue(shadowOf(vibrator).isVibrating());
		// Advancing the main looper 100 ms lets this first vibration run out, so the final check
		// sees only the second press.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		dialer.findViewById(R.id.helpButton).performClick();
		ShadowLooper.idleMainLooper();
		HelpMenuDialog menu = (HelpMenuDialog) home.getSupportFragmentManager().findFragmentByTag("dialog");
		((ListView) menu.getDialog().findViewById(android.R.id.list)).performItemClick(null, 4, 4);
		PrefsFast fast = Device.next(PrefsFast.class);
		// Group 2 is media and its row 1 is dial_press_vibrate, so this click turns key-press
		// vibration off.
		click(openGroup(fast, 2), 1);
		setText(openGroup(fast, 0), "stun_server", "stun.example.org");
		fast.onBackPressed();
		// The back press does not hand a result to SipHome here, so the test delivers one itself:
		// result code 0 (RESULT_CANCELED) with no data.
		shadowOf(home).receiveResult(new Intent(home, PrefsFast.class), 0, null);
		ShadowLooper.idleMainLooper();

		// The new STUN server in the registration shows that the service registered again after
		// the settings closed.
		assertEquals("stun.example.org", SipServer.registration(Device.AOR)[2]);
		dialer.findViewById(R.id.button1).performClick();
		// The dialer rereads its settings on return, so the same key no longer vibrates.
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void theThemeListOffersTheDefaultThenEachInstalledThemePackage() {
		ResolveInfo theme = new ResolveInfo();
		theme.nonLocalizedLabel = "Dark";
		theme.activityInfo = new ActivityInfo();
		theme.activityInfo.packageName = "org.example.dark";
		// Registers one package that answers ThemeManager.ACTION_THEME, labelled "Dark".
		shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(new Intent(ThemeManager.ACTION_THEME), theme);
		PrefsLoaderActivity ui = openGroup(Robolectric.buildActivity(MainPrefs.class).setup().get(), 3);
		ListPreference list = (ListPreference) ui.findPreference("selected_theme");
		// The default theme comes first with an empty value; each installed theme follows, with
		// its label as the entry and its package name as the value.
		assertEquals("[Default, Dark]", Arrays.toString(list.getEntries()));
		assertEquals("[, org.example.dark]", Arrays.toString(list.getEntryValues()));
	}

	private static PrefsLoaderActivity openGroup(MainPrefs main, int row) {
		// The group screen is started as a new activity, which Device.next fetches after the
		// click.
		shadowOf(main.getListView()).performItemClick(row);
		return Device.next(PrefsLoaderActivity.class);
	}

	private static void click(PrefsLoaderActivity group, int row) {
		shadowOf(group.getListView()).performItemClick(row);
		// Work posted by the click, such as opening a dialog, only runs once the main looper is
		// idled.
		ShadowLooper.idleMainLooper();
	}

	private static void setText(PrefsLoaderActivity group, String key, String value) {
		EditTextPreference field = (EditTextPreference) group.findPreference(key);
		// Clicking row 0 assumes the key is the group's first preference, as stun_server is in the
		// network group.
		click(group, 0);
		field.getEditText().setText(value);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static List<String> keys(PreferenceScreen screen) {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			keys.add(screen.getPreference(i).getKey());
		}
		return keys;
	}
}
