/*
 * Drives SipHome from launch. It covers registering and binding the SIP service, dialing and
 * logging the call, quitting through the help menu, the start-up notices, and the first-run
 * redirect to Register. Most tests go through startRegistered, so the app is registered and its
 * requested service is running before anything is asserted. Checks read the SIP server's
 * registration and call records, the app's call log, and Robolectric's record of bound services
 * and started activities.
 */
package com.taldeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.taldeno.api.CallLogs;
import com.taldeno.ui.Register;
import com.taldeno.ui.SipHome;
import com.taldeno.ui.dialpad.DialerFragment;
import com.taldeno.ui.help.HelpMenuDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.SipServer;

/**
 * The start; also the README's start command, which keeps the screenshot it writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void registeredDeviceOpensOnTheDialerAndRegistersItsAccount() throws Exception {
		SipHome home = startRegistered();

		assertTrue(Device.registeredAtSipServer());
		// A bound connection means SipHome bound the SipService that Device.setUp made bindable.
		assertTrue(shadowOf(Device.app()).getBoundServiceConnections().size() > 0);

		View screen = home.getWindow().getDecorView();
		// The decor view is drawn into a bitmap the size of the window and written as a PNG under
		// target at full quality (100).
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/siphome.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("SipHome screenshot: " + png.getAbsolutePath());
	}

	@Test
	public void dialReachesTheSipServerAndIsLogged() {
		SipHome home = startRegistered();
		DialerFragment dialer = (DialerFragment) home.getDialerFragment();
		((EditText) dialer.getView().findViewById(R.id.digitsText)).setText("33145678900");
		dialer.getView().findViewById(R.id.dialButton).performClick();

		// The dialed number goes out from the device AOR with "_" and the device id appended.
		assertEquals(Arrays.asList(Device.AOR + " -> sip:33145678900_" + Device.DEVICE_ID
				+ "@sip.voip-service.example:115"), SipServer.calls());
		Cursor logs = home.getContentResolver().query(CallLogs.CONTENT_URI, null, null, null, null);
		assertTrue(logs.moveToFirst());
		// The call log stores the same number as sent, device-id suffix included.
		assertEquals("33145678900_" + Device.DEVICE_ID, logs.getString(logs.getColumnIndex(CallLogs.FIELD_NUMBER)));
		logs.close();
	}

	@Test
	public void disconnectUnregistersStopsAndTheNextStartRegistersAgain() {
		SipHome home = startRegistered();
		HelpMenuDialog menu = HelpMenuDialog.newInstance();
		menu.show(home.getSupportFragmentManager(), "dialog");
		ShadowLooper.idleMainLooper();
		ListView entries = (ListView) menu.getDialog().findViewById(android.R.id.list);
		// The first help-menu entry is the disconnect action. It unregisters, stops the service
		// from inside and finishes SipHome.
		entries.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();

		assertFalse(Device.registeredAtSipServer());
		assertTrue(shadowOf(Device.service.get()).isStoppedBySelf());
		assertTrue(home.isFinishing());

		// A second setUp gives a new service controller, so this start has to request, bind and
		// register from scratch.
		Device.setUp();
		Robolectric.buildActivity(SipHome.class).setup();
		Device.startRequestedService();
		assertTrue(Device.registeredAtSipServer());
	}

	@Test
	public void startShowsTheAccountNoticeOnceThenTheOtherAppsUntilAnswered() {
		Device.register();
		// These flags are set after Device.register because register clears info_just_changed.
		// Setting simpub to false allows the publicity dialog that setUp suppresses.
		Device.prefs().edit().putBoolean("info_just_changed", true).putBoolean("simpub", false).commit();
		Robolectric.buildActivity(SipHome.class).setup();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Device.app().getString(R.string.acct_ready), shadowOf(notice).getMessage());
		// Confirming the notice stops it from showing again, so the next start moves on to the
		// publicity dialog.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		AlertDialog publicity = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Device.app().getString(R.string.publicity), shadowOf(publicity).getMessage());
		publicity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting publicity adds the fragment tagged "other".
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("other"));

		AlertDialog otherApps = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(SipHome.class).setup();
		// A further start creates no new alert dialog, so the latest one is still the same
		// instance.
		assertSame(otherApps, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Registration must come before SipHome is built, or SipHome redirects to Register. The
	 * service is started only after the activity has asked for it.
	 */
	private SipHome startRegistered() {
		Device.register();
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		Device.startRequestedService();
		ShadowLooper.idleMainLooper();
		return home;
	}

	@Test
	public void freshInstallLandsOnRegister() {
		// With no registration, SipHome finishes at once and starts Register.
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		assertTrue(home.isFinishing());
		assertEquals(Register.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
