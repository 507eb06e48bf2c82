/*
 * Checks VspkLegend by launching it: a wake-up intent signs in and sets the inviter, a later
 * intent replaces the inviter in the running activity, a library in the files folder is loaded
 * into the process, and the back key needs two presses to exit.
 */
package org.cocos2dx.happygame.jorgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The game activity loads the native game, signs in through the SDK, and takes OpenInstall wake-ups. */
@RunWith(RobolectricTestRunner.class)
public class VspkLegendTest {
	@Before
	public void setUp() {
		AppHost.reset();
		AppHost.grantPermissions();
	}

	private static Intent wakeUp(String inviter) {
		// A one-element JSON array, so wakeUp("42") gives [{"inviter":"42"}]; Uri.encode escapes
		// its brackets and quotes so it stays a single bindData query value.
		String bindData = "[{\"inviter\":\"" + inviter + "\"}]";
		return new Intent(RuntimeEnvironment.getApplication(), VspkLegend.class)
				.setData(Uri.parse("lhws://wakeup?channelCode=c1&bindData=" + Uri.encode(bindData)));
	}

	private static Object inviter(VspkLegend activity) throws Exception {
		// inviterUID is private, so it is read by reflection.
		Field field = VspkLegend.class.getDeclaredField("inviterUID");
		field.setAccessible(true);
		return field.get(activity);
	}

	@Test
	public void gameSignsInAndTakesWakeUps() throws Exception {
		ActivityController<VspkLegend> controller = Robolectric.buildActivity(VspkLegend.class, wakeUp("42")).setup();
		AppHost.idleUntil(() -> AppHost.logged("game", "callJni 200"), 5000);
		assertTrue(AppHost.logged("game", "data_userid=10001"));
		assertEquals("42", inviter(controller.get()));

		// Delivered to the same running activity, so the second wake-up must overwrite the first
		// inviter.
		controller.newIntent(wakeUp("43"));
		assertEquals("43", inviter(controller.get()));
	}

	@Test
	public void downloadedLibLoadedBeforeTheBundledOne() throws Exception {
		File lib = new File(RuntimeEnvironment.getApplication().getFilesDir(), "libgame.so");
		Files.copy(Paths.get("target/native/libgame.so"), lib.toPath());
		Robolectric.buildActivity(VspkLegend.class).setup();
		// /proc/self/maps lists the files mapped into this process under their resolved paths,
		// hence the canonical path; this check needs Linux.
		assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(lib.getCanonicalPath()));
	}

	@Test
	public void backOnceWarnsTwiceQuits() {
		VspkLegend activity = Robolectric.buildActivity(VspkLegend.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast; the second one ends the process.
		assertFalse(AppHost.exits(() -> activity.dispatchKeyEvent(back)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.exits(() -> activity.dispatchKeyEvent(back)));
	}
}
