/*
 * Calls ContextUtil's static helpers while VspkLegend runs. Memory, storage, connectivity,
 * clipboard and the recorder are all set or read through Robolectric's shadows. startGame resets
 * static state, grants permissions and starts the activity. It then fixes free memory at 900 MiB
 * and gives external storage a known size, so the figures asserted below can be worked out
 * exactly. The crash dump and the recording write real files, so the recording test deletes what
 * it creates.
 */
package org.cocos2dx.happygame.jorgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.cocos2dx.happygame.jorgame.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The ContextUtil statics that the native game calls, with VspkLegend running. */
@RunWith(RobolectricTestRunner.class)
public class ContextUtilTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startGame() {
		AppHost.reset();
		AppHost.grantPermissions();
		Robolectric.buildActivity(VspkLegend.class).setup();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 900 * 1024 * 1024 bytes. getMems reports this as 900M, and getMemsFree returns the raw
		// byte count.
		info.availMem = 900L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are the block count, free blocks and available blocks, with ShadowStatFs's
		// 4096-byte blocks. In megabytes: 2621440 * 4096 / 1048576 = 10240 in total and 1280000 *
		// 4096 / 1048576 = 5000 free, the pair getSDinfo returns.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2621440, 1280000, 1280000);
	}

	@Test
	public void sdAndMemoryFiguresMakeThePhoneInfoLine() {
		assertArrayEquals(new long[] { 10240, 5000 }, ContextUtil.getSDinfo());
		assertEquals(900L * 1024 * 1024, ContextUtil.getMemsFree());
		assertEquals("900M", ContextUtil.getMems()[1]);
		assertTrue(ContextUtil.getMems()[0].matches("\\d+M")); // the total from /proc/meminfo
		String line = ContextUtil.getAndroidPhoneInfo();
		// The line joins these fields with semicolons: the model that Robolectric reports, the CPU
		// count, three numbers ending in MHz, total and free memory, and total and free SD space
		// in megabytes.
		assertTrue(line, line.matches("robolectric;cpu\\*\\d+;\\d+/\\d+/\\d+MHz;\\d+M/900M;10240/5000M\\(sd\\)"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the card removed, both SD figures drop to 0.
		assertArrayEquals(new long[] { 0, 0 }, ContextUtil.getSDinfo());
	}

	@Test
	public void netTypeFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi maps to CON_WIFI, mobile to CON_3G, and no active network to UN_CON.
		assertEquals(ContextUtil.CON_WIFI, ContextUtil.phoneNetType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ContextUtil.CON_3G, ContextUtil.phoneNetType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(ContextUtil.UN_CON, ContextUtil.phoneNetType());
	}

	@Test
	public void sendMsgByBoxToastsAndCopyPutsTextOnTheClipboard() {
		ContextUtil.SendMsgByBox("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		ContextUtil.copyStr2Clipboard("invite 42");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void nativeCrashDumpsTheLogIntoTheLegendFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the files dir, where the app made Legend
		VspkLegend.onNativeCrashed();
		// The dump is read back from Util.LegendSDPath and must contain logcat's beginning of main
		// header, which shows the log was copied there.
		File log = new File(Util.LegendSDPath, "legend.log");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("beginning of main"));
	}

	@Test
	public void recordingStartsAndStops() throws Exception {
		boolean hadSdcard = new File("/sdcard").exists(); // the app records to a fixed /sdcard path
		String path = ContextUtil.startRecording();
		try {
			// The file name is YY, then an eight-digit date, an underscore, a six-digit time and
			// .amr.
			assertTrue(path, path.matches("/sdcard/Legend/Recording/YY\\d{8}_\\d{6}\\.amr"));
			ShadowMediaRecorder recorder = shadowOf(recorder());
			assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
			assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
			assertEquals(path, recorder.getOutputPath());
			ContextUtil.stopRecording();
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		} finally {
			// If /sdcard existed before the test, only the recording is removed. Otherwise the
			// whole /sdcard tree the test created goes.
			delete(new File(hadSdcard ? path : "/sdcard"));
		}

		// The recording is started inside a folder that does not exist, so the start must fail.
		// The private field read below shows what state the object is left in.
		Recording failed = new Recording(new File(app.getFilesDir(), "none/YY.amr")); // no such folder
		failed.startRecording();
		Field recorder = Recording.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		assertNull(recorder.get(failed)); // released, not started
	}

	/**
	 * Follows two private fields, the static ContextUtil.record and then Recording.mRecorder, to
	 * reach the MediaRecorder that ContextUtil.startRecording began.
	 */
	private static MediaRecorder recorder() throws Exception {
		Field record = ContextUtil.class.getDeclaredField("record");
		record.setAccessible(true);
		Field recorder = Recording.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		return (MediaRecorder) recorder.get(record.get(null));
	}

	/**
	 * Deletes depth-first, because File.delete removes a directory only once it is empty.
	 * listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
