/*
 * Exercises the dialer fragment inside SipHome: keypad tones and editing, country display, number
 * correction and the dialogs that confirm it, the unknown-user and no-network states, the wallet,
 * redial, the account chooser popup, contact picking and search, theme resources and text mode.
 * start registers, opens SipHome and starts the requested service, so dials reach the SIP server.
 * open alone rebuilds SipHome without a service start. Helpers find views inside the current
 * dialer's view and format the line the SIP server records for a call.
 */
package com.taldeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import com.taldeno.api.SipProfile;
import com.taldeno.ui.CountryCode;
import com.taldeno.ui.CountryCodeTab;
import com.taldeno.ui.Myaccount;
import com.taldeno.ui.SipHome;
import com.taldeno.ui.Tabfav;
import com.taldeno.ui.dialpad.ContactsSearchFragment;
import com.taldeno.ui.dialpad.DialerFragment;
import com.taldeno.utils.FeatureFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SipServer;
import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	/**
	 * The controller is kept so tests can pause and resume SipHome and inspect the activities it
	 * started.
	 */
	private ActivityController<SipHome> home;
	private DialerFragment dialer;

	@Before
	public void setUp() {
		Device.setUp();
	}

	@After
	public void tearDown() {
		// voiceOption is static, so it is reset after every test to keep one test's setting from
		// leaking into the next.
		FeatureFlags.voiceOption = false;
	}

	private void start() {
		Device.register();
		open();
		Device.startRequestedService();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Each call replaces home and dialer, so the view helpers always read the newest dialer.
	 */
	private void open() {
		home = Robolectric.buildActivity(SipHome.class).setup();
		dialer = (DialerFragment) home.get().getDialerFragment();
	}

	private View v(int id) {
		return dialer.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private int image(int id) {
		return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
	}

	private void type(String number) {
		((TextView) v(R.id.digitsText)).setText(number);
	}

	private void dial(String number) {
		type(number);
		v(R.id.dialButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds the call line the SIP server records, where callee already carries any suffix, for
	 * example "33145678900_" plus the device id.
	 */
	private String sent(String callee) {
		return Device.AOR + " -> sip:" + callee + "@sip.voip-service.example:115";
	}

	private String string(int res) {
		return Device.app().getString(res);
	}

	private String wallet() {
		// The balance text is filled only after the fetch completes, so the looper is polled until
		// it is non-empty.
		Device.waitFor(() -> text(R.id.wallet).length() > 0);
		return text(R.id.wallet);
	}

	/**
	 * Depth-first search for the first ListView under a view; returns null when there is none.
	 */
	private ListView find(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = find(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Taps the account chooser; picks the item titled so in its menu, if the menu opens. */
	private boolean choose(String title) {
		// Returns false when no popup is showing, which is the case when the chooser refuses to
		// open. It returns true even if no item matched the title.
		v(R.id.accountChooserButton).performClick();
		PopupWindow popup = shadowOf(Device.app()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			return false;
		}
		ListView menu = find(popup.getContentView());
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItemAtPosition(i).toString().equals(title)) {
				menu.performItemClick(null, i, 0);
			}
		}
		return true;
	}

	private void pickContact(long id) {
		v(R.id.switchTextView).performClick();
		// The contact button starts an ACTION_PICK for a result. The test answers it with the
		// contact URI for the given id.
		Intent pick = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "" + id)));
		ShadowLooper.idleMainLooper();
	}

	private void chooseCountry(String name) {
		v(R.id.img_flag).performClick();
		// The flag must open the tab list marked as coming from SipHome. The letter list is then
		// built directly, using the name's first letter.
		assertEquals("SipHome", Device.next(CountryCodeTab.class).getIntent().getStringExtra("from"));
		Activity list = Robolectric.buildActivity(CountryCode.class, new Intent()
				.putExtra("letter", name.substring(0, 1)).putExtra("from", "SipHome")).setup().get();
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tab_country);
		for (int r = 0; r < table.getChildCount(); r++) {
			View row = ((ViewGroup) table.getChildAt(r)).getChildAt(1);
			if (row instanceof TextView && ((TextView) row).getText().toString().equals(name)) {
				row.performClick();
			}
		}
		// Pausing and resuming SipHome lets the dialer apply the prefix that a SipHome-bound pick
		// leaves.
		home.pause().resume();
	}

	@Test
	public void dialPadKeysPlayTheirToneAndEditTheNumber() {
		start();
		v(R.id.button1).performClick();
		v(R.id.button2).performClick();
		v(R.id.button0).performClick();
		assertEquals("120", text(R.id.digitsText));
		List<Integer> tones = new ArrayList<Integer>();
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
			tones.add(tone.type());
		}
		assertEquals(Arrays.asList(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_0), tones);
		v(R.id.deleteButton).performClick();
		assertEquals("12", text(R.id.digitsText));
		// A long press on 0 appends "+".
		v(R.id.button0).performLongClick();
		assertEquals("12+", text(R.id.digitsText));
		// A long press on delete clears the whole field.
		v(R.id.deleteButton).performLongClick();
		assertEquals("", text(R.id.digitsText));
	}

	@Test
	public void typingShowsTheCountryOfThePrefix() {
		start();
		type("3314");
		assertEquals("France", text(R.id.countryy));
		// A known prefix shows the country in white with its flag. An unknown one such as 2812
		// shows the help text in yellow with the generic flag.
		assertEquals(Color.WHITE, ((TextView) v(R.id.countryy)).getCurrentTextColor());
		assertEquals(R.drawable.flag_fr48, image(R.id.img_flag));
		type("2812");
		assertEquals(string(R.string.howtodialtxt), text(R.id.countryy));
		assertEquals(Color.YELLOW, ((TextView) v(R.id.countryy)).getCurrentTextColor());
		assertEquals(R.drawable.flag, image(R.id.img_flag));
		type("0079161234567");
		assertEquals("Russia", text(R.id.countryy));
		assertEquals(R.drawable.flag_ru48, image(R.id.img_flag));
	}

	@Test
	public void callButtonDialsTheNumberWithoutExtraNationalZeros() {
		start();
		// A zero after the calling code is dropped without a dialog. lastdialed keeps the number
		// without the device suffix, and the field is cleared after the call.
		dial("330145678900");
		assertEquals(Arrays.asList(sent("33145678900_" + Device.DEVICE_ID)), SipServer.calls());
		assertEquals("33145678900", Device.prefs().getString("lastdialed", ""));
		assertEquals("", text(R.id.digitsText));
	}

	@Test
	public void correctedNumberIsDialedOnceConfirmed() {
		start();
		// An 00-prefixed number asks for confirmation, with the corrected country at the start of
		// the message.
		dial("0033145678900");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("France\n\n"));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(sent("33145678900_" + Device.DEVICE_ID)), SipServer.calls());
	}

	@Test
	public void unchangedTenDigitNumberOffersTheLeadingOneTheNumberOrHelp() {
		start();
		// For this ten-digit number, the positive button dials it with a leading 1, the negative
		// button dials it as typed, and the neutral button opens the help dialog fragment.
		dial("2812345678");
		answer(AlertDialog.BUTTON_POSITIVE);
		dial("2812345678");
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(sent("12812345678_" + Device.DEVICE_ID), sent("2812345678_" + Device.DEVICE_ID)),
				SipServer.calls());
		dial("2812345678");
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void shortNumbersAreRefusedAndTheVoiceOptionGoesWithTheCall() {
		// With voiceOption on, "_1.1" follows the device id in the callee. A seven-digit number is
		// refused with the help toast.
		FeatureFlags.voiceOption = true;
		start();
		dial("1234567");
		assertEquals(string(R.string.howtodialtxt), ShadowToast.getTextOfLatestToast());
		dial("33145678900");
		assertEquals(Arrays.asList(sent("33145678900_" + Device.DEVICE_ID + "_1.1")), SipServer.calls());
	}

	@Test
	public void unknownUserGetsTheErrorAndCannotDialOrBuy() {
		Device.register();
		// Resetting the web service after registration leaves the user unknown, so the service
		// marks accregistered as "noreg".
		WebService.reset();
		open();
		Device.startRequestedService();
		Device.waitFor(() -> "noreg".equals(Device.prefs().getString("accregistered", "")));
		assertEquals(string(R.string.acct_regerror), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		dial("33145678900");
		assertEquals(string(R.string.acct_regerror), ShadowToast.getTextOfLatestToast());
		assertEquals(0, SipServer.calls().size());
		v(R.id.wallet).performClick();
		assertEquals(string(R.string.please_reinstall), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redialRestoresTheLastNumber() {
		start();
		// With the field empty and nothing dialed yet, the button shows the help toast. After a
		// call, tapping or long-pressing it with an empty field restores lastdialed.
		v(R.id.dialButton).performClick();
		assertEquals(string(R.string.howtodialtxt), ShadowToast.getTextOfLatestToast());
		dial("33145678900");
		v(R.id.dialButton).performClick();
		assertEquals("33145678900", text(R.id.digitsText));
		v(R.id.deleteButton).performClick();
		assertEquals("", text(R.id.digitsText));
		v(R.id.dialButton).performLongClick();
		assertEquals("33145678900", text(R.id.digitsText));
	}

	@Test
	public void rewriteItemTogglesThePreviewAndPersists() {
		start();
		assertTrue(choose(string(R.string.apply_rewrite)));
		assertTrue(Device.prefs().getBoolean("rewrite_rules_dialer", false));
		type("0033145678900");
		assertEquals(View.VISIBLE, v(R.id.rewriteTextInfo).getVisibility());
		assertEquals("33145678900", text(R.id.rewriteTextInfo));
		// The field is emptied first because the chooser popup opens only while the field is
		// empty.
		type("");
		choose(string(R.string.apply_rewrite));
		assertFalse(Device.prefs().getBoolean("rewrite_rules_dialer", true));
		assertEquals(View.GONE, v(R.id.rewriteTextInfo).getVisibility());
	}

	@Test
	public void accountChooserSwitchesAccountsOnlyWhileTheFieldIsEmpty() {
		start();
		SipProfile office = new SipProfile();
		office.displayName = "Office";
		// Adds a second account that has only a display name.
		Device.app().getContentResolver().insert(SipProfile.ACCOUNTS_URI, office.getContentValues());
		// The current account's label is child 1 of the chooser button.
		TextView label = (TextView) ((ViewGroup) v(R.id.accountChooserButton)).getChildAt(1);
		assertEquals(Device.DEVICE_ID, label.getText().toString());
		assertTrue(choose("Office"));
		assertEquals("Office", label.getText().toString());
		type("3");
		assertFalse(choose(Device.DEVICE_ID));
	}

	@Test
	public void walletShowsTheBalanceAndOpensTheShop() {
		Device.register();
		// The balance is stored in thousandths: 12340 is shown as $12.34, and 7500 as $07.50 with
		// the whole part padded to two digits.
		WebService.setBalance(Device.DEVICE_ID, 12340);
		open();
		assertEquals("$12.34\n USD", wallet());
		v(R.id.wallet).performClick();
		Intent shop = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// The shop page is opened with the device id as its query value.
		assertEquals(Uri.parse("http://www.shop.example/order.rhtml?u=" + Device.DEVICE_ID), shop.getData());
	}

	@Test
	public void unreachableServiceShowsTheLastBalanceOrNoNetwork() {
		Device.register();
		// With the service unreachable and no balance fetched yet, the wallet shows "$??.??" and a
		// tap shows the no-network toast. Once 7500 has been fetched, a later unreachable start
		// keeps showing $07.50.
		WebService.stop();
		open();
		assertEquals("$??.??\n USD", wallet());
		v(R.id.wallet).performClick();
		assertEquals(string(R.string.nonet), ShadowToast.getTextOfLatestToast());
		WebService.start();
		WebService.setBalance(Device.DEVICE_ID, 7500);
		open();
		assertEquals("$07.50\n USD", wallet());
		WebService.stop();
		open();
		assertEquals("$07.50\n USD", wallet());
	}

	@Test
	public void contactPickerFillsTheNumberOrOffersTheContactsNumbers() {
		start();
		// A contact with one number fills the field directly, with spaces removed and "+" kept. A
		// contact with several numbers opens a dialog titled with the name, listing entries as
		// "Type: number".
		long alice = Device.contacts.addContact("Alice", "+33 1 45 67 89 00", Phone.TYPE_MOBILE);
		long bob = Device.contacts.addContact("Bob", "33145678900", Phone.TYPE_HOME, "+4915112345", Phone.TYPE_WORK);
		pickContact(alice);
		assertEquals("+33145678900", text(R.id.digitsText));
		pickContact(bob);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bob", shadowOf(menu).getTitle().toString());
		assertEquals(2, menu.getListView().getCount());
		assertEquals("Work: +4915112345", menu.getListView().getItemAtPosition(1).toString());
		shadowOf(menu).clickOnItem(1);
		assertEquals("+4915112345", text(R.id.digitsText));
		// With US saved, the third contact's first number becomes 12125551234: the dashes are
		// removed and 1 is put in front. Its null second number leaves the field empty.
		Device.prefs().edit().putString("isoctry", "US").commit();
		long carol = Device.contacts.addContact("Carol", "212-555-1234", Phone.TYPE_WORK, null, Phone.TYPE_OTHER);
		for (int i = 0; i < 2; i++) {
			pickContact(carol);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(i == 0 ? "12125551234" : "", text(R.id.digitsText));
		}
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void typedTextListsMatchingContactsUnderThePad() {
		Device.contacts.addContact("Alice", "+33 1 45 67 89 00", Phone.TYPE_MOBILE);
		Device.contacts.addContact("Bob", "+4915112345", Phone.TYPE_MOBILE);
		start();
		type("33");
		ListView list = (ListView) v(R.id.autoCompleteList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("+33 1 45 67 89 00", text(R.id.digitsText));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void dualPanesListContactsInTheSidePane() {
		Device.contacts.addContact("Alice", "+33 1 45 67 89 00", Phone.TYPE_MOBILE);
		start();
		type("Ali");
		ContactsSearchFragment side = (ContactsSearchFragment) home.get().getSupportFragmentManager()
				.findFragmentById(R.id.details);
		assertEquals(1, side.getListView().getCount());
		shadowOf(side.getListView()).performItemClick(0);
		assertEquals("+33 1 45 67 89 00", text(R.id.digitsText));
	}

	@Test
	public void iconsOpenTheirScreensAndTheChosenPrefixIsApplied() {
		FeatureFlags.voiceOption = true;
		start();
		// The favourites icon opens Tabfav. With voiceOption on, the weirdl row is visible and its
		// button opens Myaccount.
		v(R.id.img_fav).performClick();
		Device.next(Tabfav.class);
		assertEquals(View.VISIBLE, v(R.id.weirdl).getVisibility());
		v(R.id.weird_btn).performClick();
		Device.next(Myaccount.class);
		// Choosing a country with the field empty fills in its code, 93. With digits already
		// typed, the code is put in front, so 4915112345 becomes 934915112345.
		chooseCountry("Afghanistan");
		assertEquals("93", text(R.id.digitsText));
		type("4915112345");
		chooseCountry("Afghanistan");
		assertEquals("934915112345", text(R.id.digitsText));
	}

	@Test
	public void chosenThemeRestylesTheDialer() {
		PackageInfo theme = new PackageInfo();
		theme.packageName = "com.example.theme";
		shadowOf(Device.app().getPackageManager()).installPackage(theme);
		Resources app = Device.app().getResources();
		// The theme package's resources map btn_dial and ic_dial_action_call to app drawables.
		// Every other name returns 0, so everything else keeps the default look.
		ShadowPackageManager.resources.put(theme.packageName,
				new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String type, String pkg) {
						return name.equals("btn_dial") ? R.drawable.divider_horizontal
								: name.equals("ic_dial_action_call") ? R.drawable.flag : 0;
					}
				});
		// Saving the package name as selected_theme makes the dialer load its button drawables
		// from that package.
		Device.prefs().edit().putString("selected_theme", theme.packageName).commit();
		start();
		assertEquals(R.drawable.divider_horizontal, shadowOf(v(R.id.button5).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.flag, image(R.id.dialButton));
	}

	@Test
	public void textModeHidesTheDialPad() {
		start();
		assertEquals(View.VISIBLE, v(R.id.dialPad).getVisibility());
		// switchToTextMode hides the pad for the running dialer. The start_with_text_dialer
		// preference makes a newly opened dialer start with the pad already hidden.
		dialer.switchToTextMode();
		assertEquals(View.GONE, v(R.id.dialPad).getVisibility());
		Device.prefs().edit().putBoolean("start_with_text_dialer", true).commit();
		open();
		assertEquals(View.GONE, v(R.id.dialPad).getVisibility());
	}
}
