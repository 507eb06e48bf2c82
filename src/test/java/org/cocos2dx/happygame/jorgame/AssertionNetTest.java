/*
 * Starts AssertionNet through Robolectric and checks three things: its network notice, the version
 * fetch from a PlatformServer on AppHost.PORT, and the dialog shown when permissions are refused.
 * Each test resets the app's static state and serves a fresh copy of the built platform data, so
 * versionMap holds only what this test fetched. The request for DownFileActivity comes after the
 * version check runs off the main thread, so tests wait for it with AppHost.nextIntent, which
 * keeps idling the main looper until an intent arrives.
 */
package org.cocos2dx.happygame.jorgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import org.cocos2dx.happygame.jorgame.util.Util;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** The network notice, the version check against the platform server, and the permission gate. */
@RunWith(RobolectricTestRunner.class)
public class AssertionNetTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		server = AppHost.server(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String latestMessage() {
		// Returns an empty string while no alert has been shown, so a contains check fails instead
		// of throwing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * The last permission dialog that this activity shows, once its button is there: an earlier test's
	 * activity may still show one late.
	 */
	private static AlertDialog deniedDialogOf(Activity activity) {
		AlertDialog latest = null;
		// Scans every dialog shown so far and keeps the last match, so the newest denial dialog
		// wins. Comparing the dialog's base context with the activity filters out dialogs from
		// earlier tests' activities.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (((ContextWrapper) dialog.getContext()).getBaseContext() == activity
					&& shadowOf((AlertDialog) dialog).getMessage().toString().contains("权限获取失败"))
				latest = (AlertDialog) dialog;
		}
		// A match whose positive button does not exist yet counts as not shown, so callers keep
		// waiting until the button can be clicked.
		return latest == null || latest.getButton(AlertDialog.BUTTON_POSITIVE) == null ? null : latest;
	}

	@Test
	public void versionsFetchedThenDownloadScreenAskedFor() {
		AppHost.grantPermissions();
		Robolectric.buildActivity(AssertionNet.class).setup();
		assertTrue(latestMessage().contains("移动网络"));

		Intent next = AppHost.nextIntent(20000);
		assertEquals(DownFileActivity.class.getName(), next.getComponent().getClassName());
		// The apk version comes from the version.json served from the built platform data.
		assertEquals("1.1.0", Util.versionMap.get("apkversion").getVerName());
	}

	@Test
	public void versionCheckLeavesTheMainThreadFree() {
		DownFileActivityTest.versionsKnown(); // from an earlier pass; phone state not granted
		// versionMap is already filled and phone state is not granted. The 4-second bound checks
		// that setup and destroy are not held up by the version check.
		long start = System.currentTimeMillis();
		Robolectric.buildActivity(AssertionNet.class).setup().destroy();
		assertTrue(System.currentTimeMillis() - start < 4000);
	}

	@Test
	public void noNetworkNotice() {
		AppHost.grantPermissions();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(AssertionNet.class).setup();
		assertTrue(latestMessage().contains("未连接网络"));
		AppHost.nextIntent(20000); // the version check goes on over loopback
	}

	@Test
	public void permissionsDeniedDialogAsksAgain() {
		AssertionNet activity = Robolectric.buildActivity(AssertionNet.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// The first request is kept so the wait below can tell when clicking the button has asked
		// for the permissions again.
		ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
		AppHost.idleUntil(() -> deniedDialogOf(activity) != null, 30000);
		AlertDialog dialog = deniedDialogOf(activity);

		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		ok.post(ok::performClick); // on the thread that shows the dialog, as a touch would be
		AppHost.idleUntil(() -> shadow.getLastRequestedPermission() != first, 5000);
		// Waits for a denial dialog other than the first: the one shown after the repeated request
		// is refused in turn.
		AppHost.idleUntil(() -> deniedDialogOf(activity) != null && deniedDialogOf(activity) != dialog, 15000);
		AlertDialog again = deniedDialogOf(activity);
		again.dismiss(); // on the app's thread: its window goes before this sandbox does
		AppHost.idleUntil(() -> !again.isShowing(), 5000);
	}
}
