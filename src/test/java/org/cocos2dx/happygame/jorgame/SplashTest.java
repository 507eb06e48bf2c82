/*
 * Launches the splash through SplashActivity and checks, in order, the Splash activity it opens:
 * its logo image, an initialisation log line, a registered receiver for
 * Splash.MESSAGE_RECEIVED_ACTION, and then the hand-off to AssertionNet once the logo has faded
 * out.
 */
package org.cocos2dx.happygame.jorgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.lmyx.lhws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher shows the splash, which fades its logo and asks for the network check. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Before
	public void setUp() {
		// Clears what earlier tests left in AppHost, so next() and logged() only see this test's
		// activities and log lines.
		AppHost.reset();
	}

	@Test
	public void splashFadesTheLogoThenAsksForTheNetworkCheck() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity splash = AppHost.next(5000);
		assertTrue(splash instanceof Splash);
		ImageView logo = (ImageView) splash.findViewById(R.id.imageView);
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertTrue(AppHost.logged("Testin", "init testin-app-key demo"));
		assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(Splash.MESSAGE_RECEIVED_ACTION)));

		Intent next = AppHost.nextIntent(10000);
		assertEquals(AssertionNet.class.getName(), next.getComponent().getClassName());
		// Checked after the intent arrives: the logo is fully transparent by the time the splash
		// moves on.
		assertEquals(0, logo.getImageAlpha());
		assertTrue(splash.isFinishing());
	}
}
