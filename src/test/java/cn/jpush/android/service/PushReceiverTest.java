/*
 * Sends broadcasts through the Robolectric application and checks two visible effects of
 * PushReceiver: a static flag and PendingStore's preferences. The broadcast helper first asserts
 * that the manifest routes the intent to PushReceiver, so a test cannot pass just because no
 * receiver ran. It then idles the main looper, so the receiver has finished before any assert
 * runs.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.jpush.android.data.PendingStore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** PushReceiver, declared in the manifest, takes the broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(Intent intent) {
		assertTrue(app.getPackageManager().queryBroadcastReceivers(intent, 0).stream()
				.anyMatch(r -> r.activityInfo.name.equals(PushReceiver.class.getName())));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Map<String, ?> pending() {
		return app.getSharedPreferences(PendingStore.PREFS, Context.MODE_PRIVATE).getAll();
	}

	@Test
	public void connectivityBroadcastTakesThePathOfTheEmptiedTables() {
		// The flag is set to false first, so the assertFalse below shows that this broadcast
		// leaves it false and does not just inherit a value from another test.
		a.b = false;
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
		// every action starts with the emptied z[40]: the message branch, which finds no app key
		assertFalse(a.b);
		// This path writes nothing to the pending preferences.
		assertTrue(pending().isEmpty());
	}

	@Test
	public void messageFieldsUnderTheEmptiedKeyAreKept() {
		broadcast(new Intent(Intent.ACTION_USER_PRESENT).putExtra("", "m"));
		// A user-present broadcast with one string extra leaves exactly one pending entry. Both
		// its key and its value equal the extra's value.
		assertEquals(Map.of("m", "m"), pending());
	}
}
