/*
 * Exercises the Tabfav favourites screen under Robolectric, which keeps five favourite numbers in
 * shared preferences under fav1 to fav5. Each test seeds those keys through favs, which then
 * launches the screen. The test then drives it by clicks: tapping an entry to dial, picking a
 * contact whose chosen number lands in a slot, or editing every slot in a dialog. A dial is
 * observed through the static DialerFragment.pendingPrefix.
 */
package com.taldeno;

import static com.taldeno.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import com.taldeno.ui.*;
import com.taldeno.ui.dialpad.DialerFragment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	@Before
	public void setUp() {
		Device.setUp();
	}

	@After
	public void tearDown() {
		// pendingPrefix is static, so a dial made here would otherwise carry into the next test.
		DialerFragment.pendingPrefix = null;
	}

	/**
	 * Writes the arguments to fav1, fav2 and so on in order, then builds a Tabfav so that it reads
	 * them; keys past the last argument are untouched.
	 */
	private Tabfav favs(String... favs) {
		SharedPreferences.Editor e = prefs().edit();
		for (int i = 0; i < favs.length; i++) {
			e.putString("fav" + (i + 1), favs[i]);
		}
		e.commit();
		return Robolectric.buildActivity(Tabfav.class).setup().get();
	}

	/**
	 * Runs a whole contact pick: checks the ACTION_PICK request and its code 199, adds a contact X
	 * with the given number and type pairs, and returns its URI as an OK result.
	 */
	private void pick(Tabfav t, Object... nameAndNumbers) {
		t.findViewById(R.id.img_addctcbook).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
		assertEquals(199, pick.requestCode);
		long id = contacts.addContact("X", nameAndNumbers);
		shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private View cell(Tabfav t, int row, int column) {
		return ((TableRow) ((TableLayout) t.findViewById(R.id.tab_fav)).getChildAt(row)).getChildAt(column);
	}

	@Test
	public void listShowsNamesAndATapDialsTheNumberWithoutDashes() {
		contacts.addContact("Alice", "33145678900", Phone.TYPE_MOBILE);
		Tabfav t = favs("33145678900", "", "555-123-4567");
		assertEquals(6, ((TableLayout) t.findViewById(R.id.tab_fav)).getChildCount());
		// Index 2 is null and never checked. Row 1 holds the contact name matched to fav1's
		// number, and row 4 reads unknown because no contact has fav3's number.
		String[] shown = { "33145678900", "Alice", null, "555-123-4567", "unknown" };
		for (int i : new int[] { 0, 1, 3, 4 }) {
			assertEquals(shown[i], ((TextView) cell(t, i, 0)).getText().toString());
		}
		// The number cell, the cell beside it and the row under it must all dial fav3 with dashes
		// stripped; pendingPrefix is cleared first so each click proves itself.
		for (View v : new View[] { cell(t, 3, 0), cell(t, 3, 1), cell(t, 4, 0) }) {
			DialerFragment.pendingPrefix = null;
			v.performClick();
			assertEquals("5551234567", DialerFragment.pendingPrefix);
		}
		assertTrue(t.isFinishing());
	}

	@Test
	public void oneNumberContactFillsTheFirstFreeSlotOrFav5() {
		// fav2 is the only empty slot, so the first pick goes there with its spaces removed.
		Tabfav t = favs("1111111", "", "3333333", "4444444", "5555555");
		pick(t, "+33 1 45 67 89 00", Phone.TYPE_MOBILE);
		assertEquals("+33145678900", prefs().getString("fav2", ""));
		assertTrue(t.isFinishing());
		// The pick finished the screen, so this pick runs on the relaunched Tabfav; with every
		// slot full, the number replaces fav5.
		pick(next(Tabfav.class), "06 12 34 56 78", Phone.TYPE_HOME);
		assertEquals("0612345678", prefs().getString("fav5", ""));
		assertEquals("+33145678900", prefs().getString("fav2", ""));
	}

	@Test
	public void severalNumbersOpenAMenuAndUsOrCaNumbersGetTheOneRule() {
		// US home 555-123-4567 gains a leading 1, US work becomes 12125551234, and under FR only
		// the dashes go. Prefs are not cleared between passes, so the saves fill fav1, fav2, then
		// fav3.
		String[] countries = { "US", "US", "FR" };
		String[] saved = { "15551234567", "12125551234", "5551234567" };
		for (int i = 0; i < 3; i++) {
			prefs().edit().putString("isoctry", countries[i]).commit();
			pick(favs(), "555-123-4567", Phone.TYPE_HOME, "212-555-1234", Phone.TYPE_WORK);
			ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			assertEquals("Work: 212-555-1234", menu.getAdapter().getItem(1).toString());
			menu.performItemClick(null, i % 2, 0);
			assertEquals(saved[i], prefs().getString("fav" + (i + 1), ""));
		}
	}

	@Test
	public void editDialogCancelWritesNothingAndSaveKeepsLongOrEmptyValuesOnly() {
		String[] favs = { "1111111", "2222222", "3333333", "4444444", "5555555" };
		Tabfav t = favs(favs);
		int[] fields = { R.id.etx_fav1, R.id.etx_fav2, R.id.etx_fav3, R.id.etx_fav4, R.id.etx_fav5 };
		int[] clear = { R.id.deluser1, R.id.deluser2, R.id.deluser3, R.id.deluser4, R.id.deluser5 };
		t.findViewById(R.id.img_eddctc).performClick();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Clearing field i empties only that field and leaves the next one alone; for i = 4, the
		// wrap to field 0 finds it already cleared.
		for (int i = 0; i < 5; i++) {
			assertEquals(favs[i], text(d, fields[i]));
			d.findViewById(clear[i]).performClick();
			assertEquals("", text(d, fields[i]));
			assertEquals(i < 4 ? favs[i + 1] : "", text(d, fields[(i + 1) % 5]));
		}
		// Cancel must close the dialog, keep the stored values and start nothing.
		d.findViewById(R.id.butcancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(favs[0], prefs().getString("fav1", ""));
		assertNull(shadowOf(t).getNextStartedActivity());

		t.findViewById(R.id.img_eddctc).performClick();
		d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Five- and six-digit entries are rejected and their old values kept, while the empty
		// string and entries of seven or more digits are saved.
		String[] typed = { "12345", "", "0612345678", "1234567", "123456" };
		String[] kept = { favs[0], "", "0612345678", "1234567", favs[4] };
		for (int i = 0; i < 5; i++) {
			((TextView) d.findViewById(fields[i])).setText(typed[i]);
		}
		d.findViewById(R.id.butsave).performClick();
		for (int i = 0; i < 5; i++) {
			assertEquals(kept[i], prefs().getString("fav" + (i + 1), "-"));
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(t.isFinishing());
		// Save finishes the screen, and the relaunched Tabfav rebuilds its table from the new
		// values.
		assertEquals(12, ((TableLayout) next(Tabfav.class).findViewById(R.id.tab_fav)).getChildCount());
	}
}
