/*
 * Holds the shared test environment in static state, so every test's setUp must call setUp first
 * to reset the servers and create a new service controller. register and startRequestedService
 * move the app through registration and service start. They do this through waitFor, which runs
 * the main looper and sleeps until a condition holds. next turns the last started activity intent
 * into a running activity of the expected class.
 */
package com.taldeno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import com.taldeno.service.SipService;
import com.taldeno.ui.Register;

import java.util.concurrent.Callable;

import standin.ContactsProvider;
import standin.SipServer;
import standin.WebService;

/**
 * What the phone and the network give the app in a test: the web service and SIP server
 * stand-ins, the contacts provider, the device id, and the SIP service as Android starts and binds
 * it.
 */
public final class Device {
	public static final String DEVICE_ID = "a1b2c3d4e5f60718";
	/**
	 * The SIP server records registrations and calls under this AOR, which is built from the
	 * device id.
	 */
	public static final String AOR = "<sip:" + DEVICE_ID + "@sip.voip-service.example:115>";

	/**
	 * Both fields are replaced on every setUp, so references kept from an earlier test are stale.
	 */
	public static ContactsProvider contacts;
	public static ServiceController<SipService> service;

	private Device() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** A new device: servers reset, no contacts, the SIP service ready to be bound. */
	public static void setUp() {
		WebService.start();
		WebService.reset();
		SipServer.reset();
		// Setting ANDROID_ID makes the app see DEVICE_ID as its id; tests then find it as the
		// account label and call suffix.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// The simpub flag is set to true so the publicity dialog stays hidden unless a test clears
		// it.
		prefs().edit().putBoolean("simpub", true).commit();
		Intent bind = new Intent("com.taldeno.service.SipService").setPackage(app().getPackageName());
		service = Robolectric.buildService(SipService.class, bind).create();
		// bindService with this intent is answered with the binder from the controller's service,
		// under SipService's component name.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app(), SipService.class), service.get().onBind(bind));
	}

	/** Registers through the registration screen, as a user does, and clears what it left. */
	public static void register() {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		((Button) register.findViewById(R.id.register)).performClick();
		// Register may finish only after background work, so the main looper is polled until it
		// does.
		waitFor(() -> register.isFinishing());
		// Clearing the started activities means Device.next and tests see only activities started
		// after registration.
		shadowOf(app()).clearNextStartedActivities();
		// With info_just_changed false, a later SipHome start skips the account notice.
		prefs().edit().putBoolean("info_just_changed", false).commit();
	}

	/** Starts the SIP service once the app asked for it (SipServiceStartThread). */
	public static void startRequestedService() {
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		// The service is started with the exact intent the app sent, using flags 0 and start id 1.
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 1);
		// Returns only once has_been_quit is false, so a start that follows a quit has really
		// resumed.
		waitFor(() -> !prefs().getBoolean("has_been_quit", false));
	}

	public static boolean registeredAtSipServer() {
		return SipServer.isRegistered(AOR);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				ShadowLooper.idleMainLooper();
				// The condition is checked again right after idling, so a success returns without
				// a 10 ms sleep.
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				// The sleep lets background threads move on between looper runs.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// Exceptions from the condition or the sleep are turned into test failures. The
			// AssertionError from fail is not an Exception, so it passes through unchanged.
			throw new AssertionError(e);
		}
	}

	/** The activity the app started last, launched. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// Fails when no activity was started or a different class was started, and names the
		// intent found.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
