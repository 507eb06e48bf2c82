/*
 * Runs DownFileActivity against a PlatformServer on loopback and checks which activity it asks for
 * next and what it leaves in the app's files directory. Most tests serve a version.json built by
 * version(), then call versionsKnown, so versionMap already holds the served versions when the
 * activity starts. The download tests also use Dao's saved rows and Downloader directly: saved
 * rows are resumed from their positions, a paused download keeps its rows, and a run that finishes
 * leaves none. ends runs a download on its own thread with a 30-second limit, so a download that
 * hangs fails the test instead of blocking it.
 */
package org.cocos2dx.happygame.jorgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lmyx.lhws.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.happygame.jorgame.download.Dao;
import org.cocos2dx.happygame.jorgame.download.DownloadInfo;
import org.cocos2dx.happygame.jorgame.download.Downloader;
import org.cocos2dx.happygame.jorgame.util.Util;
import org.cocos2dx.happygame.jorgame.view.UserProgress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import platform.PlatformServer;

/** DownFileActivity sends a newer APK to UpdateApk, else brings the native library up to date, then starts the game. */
@RunWith(RobolectricTestRunner.class)
public class DownFileActivityTest {
	/**
	 * This is the libUrl that version() lists, so rows saved against it match the download the
	 * activity starts.
	 */
	private static final String LIB_URL = "http://127.0.0.1:" + AppHost.PORT + "/libgame.zip";
	private PlatformServer server;
	private File files;

	@Before
	public void setUp() {
		AppHost.reset();
		AppHost.grantPermissions();
		files = RuntimeEnvironment.getApplication().getFilesDir();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	static String version(String apk, String lib) {
		// Both URLs point at the local server. From the outcomes, a client version of 1.1.0 needs
		// no apk update and 1.2.0 sends the activity to UpdateApk.
		return "{\"clientVersion\":\"" + apk + "\",\"apkurl\":\"http://127.0.0.1:" + AppHost.PORT
				+ "/lhws.apk\",\"libVersion\":\"" + lib + "\",\"libUrl\":\"" + LIB_URL + "\"}";
	}

	/** What AssertionNet leaves behind: the platform server's versions (the lib's is put last). */
	static void versionsKnown() {
		// Fetches the versions the same way AssertionNet does. It then idles the main looper for
		// up to 10 seconds until the libversion entry appears.
		Util.getversion();
		AppHost.idleUntil(() -> Util.versionMap.get("libversion") != null, 10000);
	}

	private static String nextActivity() {
		return AppHost.nextIntent(20000).getComponent().getClassName();
	}

	/** The library that the platform server's libgame.zip holds. */
	private static byte[] servedLib() throws Exception {
		// These are the bytes that the activity's unzipped libgame.so must match.
		return Files.readAllBytes(new File("target/native/libgame.so").toPath());
	}

	@Test
	public void newerLibDownloadedUnzippedAndRecorded() throws Exception {
		server = AppHost.server(version("1.1.0", "2"));
		// A recorded local library version of 1 against the served 2 makes the activity download
		// the library.
		Files.write(new File(files, "locallibVersion.txt").toPath(), "1".getBytes()); // an earlier update
		versionsKnown();
		DownFileActivity activity = Robolectric.buildActivity(DownFileActivity.class).setup().get();

		assertEquals(VspkLegend.class.getName(), nextActivity());
		assertArrayEquals(servedLib(), Files.readAllBytes(new File(files, "libgame.so").toPath()));
		assertFalse(new File(files, "libgame.zip").exists());
		// After the update, both the version file and Util.LIB_VERSION_NAME hold the served
		// version, and the zip has been deleted once unpacked.
		assertEquals("2", new String(Files.readAllBytes(new File(files, "locallibVersion.txt").toPath())));
		assertEquals("2", Util.LIB_VERSION_NAME);
		// Idles the looper so the last progress update reaches the view before its private text
		// field is read.
		shadowOf(Looper.getMainLooper()).idle();
		Field text = UserProgress.class.getDeclaredField("text");
		text.setAccessible(true);
		String shown = (String) text.get(activity.findViewById(R.id.down_pb));
		assertTrue(shown, shown.startsWith("正在更新资源") && shown.endsWith("100/100"));
	}

	@Test
	public void noVersionInfoRetryThenCancel() {
		// no platform server answering
		Robolectric.buildActivity(DownFileActivity.class).setup();
		// With no server the activity shows a network-unavailable alert. Its positive button
		// retries, and its negative button exits, which AppHost.exits traps so the test can go on.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前网络不可用，请连接网络后重试", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A retry that fails again produces a new dialog; the old one is not shown a second time.
		assertTrue(again != dialog && again.isShowing());

		assertTrue(AppHost.exits(() -> {
			again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
	}

	@Test
	public void newerApkGoesToUpdateApk() throws Exception {
		server = AppHost.server(version("1.2.0", "1"));
		versionsKnown();
		Robolectric.buildActivity(DownFileActivity.class).setup();
		assertEquals(UpdateApk.class.getName(), nextActivity());
		// Sending the user to UpdateApk leaves the native library untouched.
		assertFalse(new File(files, "libgame.so").exists());
	}

	@Test
	public void currentLibGoesStraightToTheGame() throws Exception {
		server = AppHost.server(version("1.1.0", "1"));
		// The local and served library versions are both 1, so nothing is downloaded.
		Files.write(new File(files, "locallibVersion.txt").toPath(), "1".getBytes());
		versionsKnown();
		Robolectric.buildActivity(DownFileActivity.class).setup();
		assertEquals(VspkLegend.class.getName(), nextActivity());
		assertFalse(new File(files, "libgame.so").exists());
		assertEquals("1", Util.LIB_VERSION_NAME);
	}

	@Test
	public void interruptedDownloadResumedFromItsRows() throws Exception {
		// The server's copy has its head spoiled: only a download that keeps the bytes already
		// written, and fetches the rest from where the rows say, ends with a zip that opens.
		byte[] zip = Files.readAllBytes(new File("target/platform/libgame.zip").toPath());
		int done = 64, half = zip.length / 2;
		File dir = Files.createTempDirectory("platform").toFile();
		byte[] spoiled = zip.clone();
		// Zeroing the first 64 bytes of the served copy means any download that fetched from byte
		// 0 would end with a broken header.
		Arrays.fill(spoiled, 0, done, (byte) 0);
		Files.write(new File(dir, "libgame.zip").toPath(), spoiled);
		Files.write(new File(dir, "version.json").toPath(), version("1.1.0", "1").getBytes());
		server = new PlatformServer(dir, AppHost.PORT).start();
		versionsKnown();

		// The local file holds the genuine first 64 bytes, as an interrupted run would have left
		// it.
		Files.write(new File(files, "libgame.zip").toPath(), Arrays.copyOf(zip, done));
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		// Thread 0 resumes at byte 64, with its segment ending at half and 64 bytes counted as
		// done. Thread 1 covers half to the end with nothing done. Both rows use the url and
		// version that the activity looks up.
		dao.saveInfos(Arrays.asList(new DownloadInfo(0, done, half, done, LIB_URL, "1.1.0"),
				new DownloadInfo(1, half, zip.length, 0, LIB_URL, "1.1.0")));

		Robolectric.buildActivity(DownFileActivity.class).setup();
		assertEquals(VspkLegend.class.getName(), nextActivity());
		assertArrayEquals(servedLib(), Files.readAllBytes(new File(files, "libgame.so").toPath()));
		assertTrue(dao.isHasInfors(LIB_URL, "1.1.0")); // no rows left
		dao.closeDb();
	}

	@Test
	public void zipEntryOutsideTheFilesDirRefused() throws Exception {
		File zip = new File(files, "libgame.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("../escaped.so"));
		out.write(1);
		out.close();
		// The activity is built but not set up, so only upZipFile runs.
		DownFileActivity activity = Robolectric.buildActivity(DownFileActivity.class).get();
		try {
			// The entry name ../escaped.so resolves into the parent of the files directory.
			// upZipFile must throw ZipException and write no file there.
			activity.upZipFile(zip, files.getAbsolutePath() + File.separator);
			fail("entry outside the files dir unzipped");
		} catch (ZipException e) {
			assertFalse(new File(files.getParentFile(), "escaped.so").exists());
		}
	}

	/** Runs the code on a thread of its own; true when it ends in time. */
	private static boolean ends(Runnable code) throws InterruptedException {
		Thread thread = new Thread(code);
		thread.start();
		// join returns after 30 seconds even if the thread is still running, so isAlive tells a
		// finished download from a stuck one.
		thread.join(30000);
		return !thread.isAlive();
	}

	@Test
	public void failedLibDownloadKeepsTheOldVersionAndStartsTheGame() throws Exception {
		File dir = Files.createTempDirectory("platform").toFile(); // lib 2 listed, no libgame.zip served
		Files.write(new File(dir, "version.json").toPath(), version("1.1.0", "2").getBytes());
		server = new PlatformServer(dir, AppHost.PORT).start();
		Files.write(new File(files, "locallibVersion.txt").toPath(), "1".getBytes());
		versionsKnown();
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		for (int run = 0; run < 2; run++) { // no size to split, then saved rows that get only errors
			Robolectric.buildActivity(DownFileActivity.class).setup();
			assertEquals(VspkLegend.class.getName(), nextActivity());
			assertEquals("1", Util.LIB_VERSION_NAME);
			// Rows saved after the first run make the second run resume from them, and only errors
			// come back. Both runs must still start the game on library version 1.
			dao.saveInfos(Arrays.asList(new DownloadInfo(0, 0, 100, 0, LIB_URL, "1.1.0")));
		}
		dao.closeDb();
	}

	@Test
	public void pausedDownloadKeepsItsRowsAndALaterCallEndsItWhole() throws Exception {
		// 4000037 bytes of seeded random data. The length is odd, so two threads cannot split it
		// evenly, and the seed makes the content the same on every run.
		byte[] big = new byte[4000037];
		new Random(1).nextBytes(big);
		File dir = Files.createTempDirectory("platform").toFile();
		Files.write(new File(dir, "big.bin").toPath(), big);
		Files.write(new File(dir, "version.json").toPath(), version("1.1.0", "1").getBytes());
		server = new PlatformServer(dir, AppHost.PORT).start();
		versionsKnown();
		String url = "http://127.0.0.1:" + AppHost.PORT + "/big.bin";
		File local = new File(files, "big.bin");
		HandlerThread progress = new HandlerThread("progress");
		progress.start();
		final Downloader[] downloader = new Downloader[1];
		final long[] last = new long[3];
		// Progress is handled on a HandlerThread because nothing idles the main looper here. Every
		// message records the file size and the completed bytes.
		Handler handler = new Handler(progress.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// last[2] counts messages. The post-increment makes only the very first message
				// pause the download.
				if (last[2]++ == 0) {
					downloader[0].pause(); // as a user would, at the first progress shown
				}
				last[0] = msg.getData().getLong(Downloader.FILESIZE);
				last[1] = msg.getData().getLong(Downloader.COMPELETESIZE);
			}
		};
		downloader[0] = new Downloader(url, local.getPath(), 2, RuntimeEnvironment.getApplication(), handler);
		assertTrue(ends(downloader[0]::download));
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		assertFalse(dao.isHasInfors(url, "1.1.0")); // rows kept

		// The second call resumes from the kept rows. Afterwards the file matches byte for byte,
		// the last message reports completed bytes equal to the file size, and the rows are gone.
		assertTrue(ends(downloader[0]::download));
		// quitSafely lets messages already queued be handled before the join returns, so last
		// holds the final progress values.
		progress.quitSafely();
		progress.join();
		assertArrayEquals(big, Files.readAllBytes(local.toPath()));
		assertEquals(big.length, last[0]);
		assertEquals(big.length, last[1]);
		assertTrue(dao.isHasInfors(url, "1.1.0"));
		dao.closeDb();
	}

	@Test
	public void localFileThatCannotBeOpenedEndsTheDownloadWithANotice() throws Exception {
		server = AppHost.server(version("1.1.0", "1"));
		versionsKnown();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The folder none does not exist, so the local file cannot be opened. The handler runs on
		// the main looper, so idling it shows the failure alert.
		Downloader downloader = new Downloader(LIB_URL, new File(files, "none/libgame.zip").getPath(), 2,
				activity, new Handler(Looper.getMainLooper()));
		assertTrue(ends(downloader::download));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("下载失败"));
	}
}
