/*
 * Tests the rates tab, which keeps the server's rate list in a private file named rates and the
 * time of the last download in lastrateupdate. A download runs behind a progress dialog, then
 * finishes TabRates so that a relaunched one shows the new file; open waits for that dialog to
 * close. Lines are tab separated: country, label, rate in thousandths and a code, and all lines of
 * one country share one list row.
 */
package com.taldeno;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.taldeno.ui.rates.Country;
import com.taldeno.ui.rates.TabRates;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class RatesTest {
	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;
	private static final String RATES = "Albania\tAlbania / Landline\t200\tal\nAlbania\tAlbania / Mobile\t400\tal\n"
			+ "Belgium\tBelgium / Mobile\t100\tbe\n";

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void firstOpenDownloadsTheRatesAndLaterOpensDownloadAgainOnlyAfterSevenDays() throws Exception {
		WebService.setRates(RATES);
		TabRates first = open();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(first.isFinishing());
		// The file must hold the download exactly, and its stamp must be within ten seconds of
		// now.
		assertEquals(RATES, read(first));
		assertTrue(System.currentTimeMillis() - Device.prefs().getLong("lastrateupdate", 0) < 10000);

		WebService.setRates("Chad\tChad\t100\ttd\n");
		// The relaunched tab reads the file, not the server, so Chad is not shown yet.
		assertEquals(Arrays.asList("Albania", "Belgium"), names(Device.next(TabRates.class)));
		Device.prefs().edit().putLong("lastrateupdate", System.currentTimeMillis() - 6 * DAY).commit();
		assertEquals(Arrays.asList("Albania", "Belgium"), names(open()));
		// At six days old nothing downloads, so no new progress dialog appears.
		assertSame(progress, ShadowDialog.getLatestDialog());

		Device.prefs().edit().putLong("lastrateupdate", System.currentTimeMillis() - 8 * DAY).commit();
		// At eight days the tab downloads again and finishes.
		assertTrue(open().isFinishing());
		assertNotSame(progress, ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("Chad"), names(Device.next(TabRates.class)));
	}

	@Test
	public void fastScrollSectionsAreTheSortedInitialsOnceTheCurrenciesArrive() throws Exception {
		// Rows keep the file's order, and the sections are the sorted initials regardless of case.
		// Each section maps to its first row: A to row 1, B to belgium at row 0, C to row 3.
		// Section 3, past the last, gives 0.
		writeRates("belgium\tBelgium\t1\tbe\nAlbania\tAlbania\t1\tal\nAlgeria\tAlgeria\t1\tdz\nChad\tChad\t1\ttd\n");
		SectionIndexer index = (SectionIndexer) list(open()).getAdapter();
		Device.waitFor(() -> index.getSections() != null);
		assertArrayEquals(new String[] { "A", "B", "C" }, index.getSections());
		assertEquals(1, index.getPositionForSection(0));
		assertEquals(0, index.getPositionForSection(1));
		assertEquals(3, index.getPositionForSection(2));
		assertEquals(0, index.getPositionForSection(3));
	}

	@Test
	public void countryShowsItsRatesInTheChosenCurrencyAndKeepsTheChoice() throws Exception {
		WebService.setCurrencies("USD/US Dollar/1:EUR/Euro/0.9");
		writeRates(RATES);
		// With USD at 1, the rates 200 and 400 show as 0.200 and 0.400.
		Country country = openAlbania();
		assertEquals("Landline: \t0.200 USD/min\nMobile: \t0.400 USD/min\n", text(country));

		((Spinner) country.findViewById(R.id.choose_cur)).setSelection(1);
		ShadowLooper.idleMainLooper();
		// EUR at 0.9 gives 0.180 and 0.360, and a reopened Albania keeps the saved currency.
		assertEquals("Landline: \t0.180 EUR/min\nMobile: \t0.360 EUR/min\n", text(country));
		assertEquals("Euro (EUR)", Device.prefs().getString("zecurrency", ""));
		assertEquals("Landline: \t0.180 EUR/min\nMobile: \t0.360 EUR/min\n", text(openAlbania()));
	}

	@Test
	public void failedDownloadLeavesTheListEmptyOrAsTheFileHadIt() throws Exception {
		// With no rates set the download fails, so there is no adapter and the tab stays open.
		TabRates notFound = open();
		assertNull(list(notFound).getAdapter());
		assertFalse(notFound.isFinishing());
		WebService.stop();
		TabRates offline = open();
		assertNull(list(offline).getAdapter());
		assertFalse(offline.isFinishing());

		writeRates(RATES);
		// Removing the stamp forces a download; with the server stopped it fails, so the old file
		// is shown and kept, and no sections appear.
		Device.prefs().edit().remove("lastrateupdate").commit();
		TabRates stale = open();
		assertEquals(Arrays.asList("Albania", "Belgium"), names(stale));
		assertNull(((SectionIndexer) list(stale).getAdapter()).getSections());
		assertEquals(RATES, read(stale));
	}

	private static TabRates open() {
		TabRates rates = Robolectric.buildActivity(TabRates.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// progress is null when no dialog has been shown.
		Device.waitFor(() -> progress == null || !progress.isShowing());
		return rates;
	}

	private static String read(TabRates rates) throws Exception {
		// \A matches only at the start of input, so the single token is the whole file.
		return new Scanner(rates.openFileInput("rates")).useDelimiter("\\A").next();
	}

	private Country openAlbania() {
		ListView list = list(open());
		// Waits for the sections, as the fast-scroll test does, before opening row 0, which is
		// Albania.
		Device.waitFor(() -> ((SectionIndexer) list.getAdapter()).getSections() != null);
		list.getAdapter().getView(0, null, list).performClick();
		return Device.next(Country.class);
	}

	private static void writeRates(String text) throws Exception {
		FileOutputStream out = Device.app().openFileOutput("rates", 0);
		out.write(text.getBytes("UTF-8"));
		out.close();
		// Stamping the time as now keeps the next open from downloading over this file.
		Device.prefs().edit().putLong("lastrateupdate", System.currentTimeMillis()).commit();
	}

	private static ListView list(TabRates rates) {
		return (ListView) rates.findViewById(R.id.ctrylist);
	}

	private static List<String> names(TabRates rates) {
		ListView list = list(rates);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.countryname)).getText().toString());
		}
		return names;
	}

	private static String text(Country country) {
		return ((TextView) country.findViewById(R.id.rates)).getText().toString();
	}
}
