package com.taldeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.taldeno.ui.Register;
import com.taldeno.ui.SipHome;
import com.taldeno.ui.dialpad.DialerFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start; also the README's start command, which keeps the screenshot it writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void registeredDeviceOpensOnTheDialerAndRegistersItsAccount() throws Exception {
		Device.register();
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		Device.startRequestedService();
		Device.waitFor(() -> ((DialerFragment) home.getDialerFragment()).getView() != null);

		assertTrue(Device.registeredAtSipServer());
		assertTrue(shadowOf(Device.app()).getBoundServiceConnections().size() > 0);

		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/siphome.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("SipHome screenshot: " + png.getAbsolutePath());
	}

	@Test
	public void freshInstallLandsOnRegister() {
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		assertTrue(home.isFinishing());
		assertEquals(Register.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
