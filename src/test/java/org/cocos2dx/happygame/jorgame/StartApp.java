package org.cocos2dx.happygame.jorgame;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/**
 * Starts the app in its host (see README): the platform server stand-in, then SplashActivity and
 * each activity the app asks for in turn, permissions granted when asked, the app's log printed,
 * until the native game stand-in logs the login result.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		PlatformServer server = AppHost.server(null);
		try {
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			while (!(activity instanceof VspkLegend)) {
				Intent intent = AppHost.nextIntent(60000);
				if (intent.getComponent() == null) {
					AppHost.grantPermissions(); // the permission request, answered as a user would
				} else {
					activity = AppHost.start(intent);
				}
			}
			AppHost.idleUntil(() -> AppHost.logged("game", "callJni 200"), 10000);
		} finally {
			server.stop();
		}
	}
}
