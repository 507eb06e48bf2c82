/*
 * Wires an Android2JS bridge to a web view subclass that supplies the inviter, channel and page
 * loads, then calls the bridge as a page script would. Sign-in, sign-out and close reach the game
 * as callJni codes 200, 201 and 202, while the other calls go back to the web view.
 */
package org.telsaren.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.cocos2dx.happygame.jorgame.AppHost;
import org.cocos2dx.happygame.jorgame.VspkLegend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A user-centre page calls the bridge that its ZYWebView carries. */
@RunWith(RobolectricTestRunner.class)
public class Android2JSTest {
	static class UserCentre extends ZYWebView {
		UserCentre(Context context) {
			super(context);
		}

		public String getInviterUID() {
			return "42";
		}

		public String getChannel() {
			return "7";
		}

		public void updateURL(String uid) {
			loadUrl("http://127.0.0.1/center?uid=" + uid);
		}

		public void register() {
			loadUrl("http://127.0.0.1/register");
		}
	}

	@Test
	public void thePagesCallsReachTheGameOrTheWebView() {
		AppHost.reset();
		AppHost.grantPermissions();
		VspkLegend game = Robolectric.buildActivity(VspkLegend.class).setup().get();
		// Launching the game already logs a sign-in, which would satisfy the callJni 200 check
		// below.
		ShadowLog.clear();
		UserCentre web = new UserCentre(game);
		Android2JS bridge = new Android2JS();
		bridge.register(web);
		web.addJavascriptInterface(bridge, "Android2JS");
		// The object registered under the name a page script uses, fetched back from the web view.
		Android2JS page = (Android2JS) shadowOf(web).getJavascriptInterface("Android2JS");

		page.loginIn(1, "u5", "c9");
		assertTrue(AppHost.logged("game", "callJni 200 {"));
		assertTrue(AppHost.logged("game", "uid=u5"));
		assertTrue(AppHost.logged("game", "logincode=c9"));
		page.loginOut("u5");
		assertTrue(AppHost.logged("game", "callJni 201 {uid=u5}"));
		page.closeUserCenter();
		assertTrue(AppHost.logged("game", "callJni 202 {}"));

		assertEquals("42", page.getInviterUID());
		assertEquals("7", page.getChannel());
		// redirectUrl goes through updateURL, so the uid shows up in the loaded URL.
		page.redirectUrl("u5");
		assertEquals("http://127.0.0.1/center?uid=u5", shadowOf(web).getLastLoadedUrl());
		page.register();
		assertEquals("http://127.0.0.1/register", shadowOf(web).getLastLoadedUrl());
	}
}
