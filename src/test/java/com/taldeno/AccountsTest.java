/*
 * Tests the account list, the account chooser and the SIP address picker, driving each screen
 * through Robolectric. Every test begins from Device.setUp. Accounts are created either by
 * registering through Device or by inserting rows into the accounts provider. The activity is then
 * built, its list is laid out so that rows exist, and taps are performed on it. Helpers read row
 * labels, fill the address field and check the picker's result intent. The Chooser subclasses
 * capture the ids the chooser reports, so tests can assert on them.
 */
package com.taldeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.view.inputmethod.EditorInfo;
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

import com.taldeno.api.SipProfile;
import com.taldeno.ui.PickupSipUri;
import com.taldeno.ui.account.AccountEdit;
import com.taldeno.ui.account.AccountsChooserActivity;
import com.taldeno.ui.account.AccountsEditList;
import com.taldeno.widgets.EditSipUri;

import java.util.Arrays;

import standin.SipServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Stores the array given to onAccountsChosen. A later callback replaces it, so tests see only
	 * the last report.
	 */
	public static class Chooser extends AccountsChooserActivity {
		long[] chosen;

		@Override
		public void onAccountsChosen(long[] accountIds) {
			chosen = accountIds;
		}
	}

	/**
	 * Turns on multi-select. The inherited chosen field then holds whatever set the last tap
	 * reported.
	 */
	public static class MultiChooser extends Chooser {
		@Override
		protected boolean isMultiSelect() {
			return true;
		}
	}

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void accountsListEditsAnAccountThatTheServiceRegistersWithNext() {
		Device.register();
		ListView list = listOf(Robolectric.buildActivity(AccountsEditList.class).setup().get());
		assertEquals(1, list.getChildCount());
		assertEquals(Device.DEVICE_ID, label(list, 0));
		// Tapping the only row starts AccountEdit, and Device.next builds that activity from the
		// recorded intent.
		shadowOf(list).performItemClick(0);
		AccountEdit edit = Device.next(AccountEdit.class);
		EditTextPreference username = (EditTextPreference) edit.findPreference(SipProfile.FIELD_USERNAME);
		// Preference row 1 is the one whose dialog the next lines fill. Idling the looper lets
		// that dialog open before its EditText is set.
		shadowOf(edit.getListView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		username.getEditText().setText("alice");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("alice", username.getSummary());

		// A start command makes the service register with the saved profile. The SIP server's
		// registration record for the device AOR then holds the new user name at index 1.
		Device.service.startCommand(0, 1);
		assertEquals("alice", SipServer.registration(Device.AOR)[1]);
	}

	@Test
	public void chooserListsTheAccountsWithIconsAndReportsTheTappedOneOrAllChecked() {
		// The first-inserted account is shown in row 1, so the chooser does not list rows in
		// insertion order.
		long bob = account("bob"), alice = account("alice");
		Chooser chooser = Robolectric.buildActivity(Chooser.class).setup().get();
		ListView list = listOf(chooser);
		assertEquals("alice", label(list, 0));
		assertEquals("bob", label(list, 1));
		// Each row's icon comes from WizardIcons, which is the launcher drawable for every
		// account.
		ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.wizard_icon);
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		shadowOf(list).performItemClick(1);
		assertArrayEquals(new long[] { bob }, chooser.chosen);

		Chooser multi = Robolectric.buildActivity(MultiChooser.class).setup().get();
		shadowOf(listOf(multi)).performItemClick(0);
		shadowOf(listOf(multi)).performItemClick(1);
		// The array is cloned so that sorting it leaves the chooser's own array untouched. Sorting
		// is needed because the report order is not asserted. The expected order puts the
		// first-inserted account's id first.
		long[] chosen = multi.chosen.clone();
		Arrays.sort(chosen);
		assertArrayEquals(new long[] { bob, alice }, chosen);
	}

	@Test
	public void pickupReturnsTheTypedAddressWithAccountAndExtrasOnOkOrGo() {
		long id = account("alice");
		// The caller's extra must come back unchanged in the result intent.
		Intent caller = new Intent().putExtra("from", "history");
		PickupSipUri pick = Robolectric.buildActivity(PickupSipUri.class, caller).setup().get();
		setAddress(pick, "bob@sip.example.org");
		pick.findViewById(R.id.ok).performClick();
		assertPicked(pick, id);

		pick = Robolectric.buildActivity(PickupSipUri.class, caller).setup().get();
		// setAddress returns the text field, so the GO editor action can be fired on it directly.
		setAddress(pick, "bob@sip.example.org").onEditorAction(EditorInfo.IME_ACTION_GO);
		assertPicked(pick, id);
	}

	@Test
	public void pickupWithoutAnAddressOrOnCancelReturnsCanceled() {
		account("alice");
		PickupSipUri pick = Robolectric.buildActivity(PickupSipUri.class).setup().get();
		// A blank address counts as no address, so the result is canceled rather than OK.
		setAddress(pick, " ");
		pick.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
		assertTrue(pick.isFinishing());

		pick = Robolectric.buildActivity(PickupSipUri.class).setup().get();
		setAddress(pick, "bob@sip.example.org");
		pick.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
		assertTrue(pick.isFinishing());
	}

	/**
	 * Inserts an active profile that has only a display name, and returns the id parsed from the
	 * URI the provider gives back.
	 */
	private static long account(String name) {
		ContentValues values = new ContentValues();
		values.put(SipProfile.FIELD_DISPLAY_NAME, name);
		values.put(SipProfile.FIELD_ACTIVE, 1);
		return ContentUris.parseId(Device.app().getContentResolver().insert(SipProfile.ACCOUNTS_URI, values));
	}

	private static ListView listOf(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A ListView creates no child views until it has a size. Without this layout call,
		// getChildAt would return null.
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static String label(ListView list, int row) {
		// Reads a row's label from its AccTextView child.
		return ((TextView) list.getChildAt(row).findViewById(R.id.AccTextView)).getText().toString();
	}

	private static TextView setAddress(PickupSipUri pick, String address) {
		TextView field = ((EditSipUri) pick.findViewById(R.id.sip_uri)).getTextField();
		field.setText(address);
		return field;
	}

	/**
	 * A pick returns the typed address as EXTRA_PHONE_NUMBER, the account id under "id", and the
	 * caller's "from" extra. The -1 default makes a missing id fail the check.
	 */
	private static void assertPicked(PickupSipUri pick, long id) {
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("bob@sip.example.org", result.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		assertEquals(id, result.getLongExtra("id", -1));
		assertEquals("history", result.getStringExtra("from"));
	}
}
