package org.cocos2dx.happygame.jorgame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.cocos2dx.happygame.jorgame.util.Util;
import org.cocos2dx.happygame.jorgame.util.VspkInterfaces;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/** Test host: the platform server stand-in, the app's static state, and activities started as the system would. */
public final class AppHost {
	public static final int PORT = 18931;

	private AppHost() {
	}

	/** The platform server stand-in on a copy of the built data, with version.json replaced when given. */
	public static PlatformServer server(String versionJson) throws IOException {
		File dir = Files.createTempDirectory("platform").toFile();
		for (File f : new File("target/platform").listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		}
		if (versionJson != null) {
			Files.write(new File(dir, "version.json").toPath(), versionJson.getBytes("UTF-8"));
		}
		return new PlatformServer(dir, PORT).start();
	}

	/** Clears the static state that one run of the app leaves behind. */
	public static void reset() {
		Util.versionMap.clear();
		Util.ptmap.clear();
		VspkInterfaces.isSdkInit = false;
		ShadowLog.clear();
	}

	public static void grantPermissions() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper until the condition holds, or fails after the given time. */
	public static void idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next intent that the app started an activity with, waited for. */
	public static Intent nextIntent(long millis) {
		final Intent[] intent = new Intent[1];
		idleUntil(() -> (intent[0] = shadowOf((Application) RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null, millis);
		return intent[0];
	}

	/** The next activity that the app asked for, started as the system would; permission requests are passed over. */
	public static Activity next(long millis) {
		Intent intent = nextIntent(millis);
		while (intent.getComponent() == null) {
			intent = nextIntent(millis);
		}
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the code with System.exit trapped; true when it asked to exit. */
	@SuppressWarnings("removal")
	public static boolean exits(Runnable code) {
		final SecurityManager before = System.getSecurityManager();
		final boolean[] asked = { false };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				asked[0] = true;
				throw new ExitTrapped();
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			code.run();
		} catch (ExitTrapped e) {
			// stopped where the app exits
		} finally {
			System.setSecurityManager(before);
		}
		return asked[0];
	}

	private static final class ExitTrapped extends SecurityException {
	}

	public static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}
}
