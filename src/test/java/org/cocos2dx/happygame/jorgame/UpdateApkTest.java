/*
 * Drives UpdateApk against a platform server that announces a version. updateDialog mounts
 * external storage with a chosen number of free blocks, opens UpdateApk and accepts its offer, and
 * each test then checks what follows. With room, the APK is downloaded, the old library, resources
 * and version file are removed, and an install intent is sent. With no room, a second dialog warns
 * instead. With an APK already on storage, the offer skips the download.
 */
package org.cocos2dx.happygame.jorgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.happygame.jorgame.util.Util;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import platform.PlatformServer;

/** UpdateApk offers the newer APK, downloads it when there is room, and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {
	/**
	 * MIME type that every install intent must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	/**
	 * Assigned first in each test; tearDown stops it after the test.
	 */
	private PlatformServer server;

	@Before
	public void setUp() {
		AppHost.reset();
		AppHost.grantPermissions();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static AlertDialog updateDialog(int availableBlocks) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 blocks in total, with availableBlocks counted as both free and available; 0 leaves
		// no room for the download, and 1000 leaves the whole volume free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, availableBlocks, availableBlocks);
		Robolectric.buildActivity(UpdateApk.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("最新版本号：1.2.0"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returned so the caller can tell a later dialog apart from this one.
		return dialog;
	}

	@Test
	public void updateDownloadsClearsAndAsksTheInstaller() throws Exception {
		server = AppHost.server(DownFileActivityTest.version("1.2.0", "1"));
		DownFileActivityTest.versionsKnown();
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// Files an update must clear: a library, a resource under Resources, and the version file,
		// each written with old content.
		File lib = new File(files, "lib/libgame.so"), res = new File(files, "Resources/a"), version = new File(files, "version.txt");
		for (File f : new File[] { lib, res, version }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), "old".getBytes());
		}
		updateDialog(1000);

		Intent install = AppHost.nextIntent(20000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		Uri uri = install.getData();
		// Handed over as a content URI with a read grant rather than as a file path.
		assertEquals("content://com.lmhd.lhcq.fileprovider/external/Legend/lhws.apk", uri.toString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File apk = new File(Environment.getExternalStorageDirectory(), "Legend/lhws.apk");
		assertArrayEquals(Files.readAllBytes(new File("target/platform/lhws.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// All three are gone, including the whole Resources folder.
		assertFalse(lib.exists() || res.getParentFile().exists() || version.exists());
	}

	@Test
	public void tooLittleSpaceNotice() throws Exception {
		server = AppHost.server(DownFileActivityTest.version("1.2.0", "1"));
		DownFileActivityTest.versionsKnown();
		AlertDialog dialog = updateDialog(0);
		// The warning arrives as a new dialog, so wait until the latest one is no longer the
		// accepted offer.
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("空间不足"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Legend/lhws.apk").exists());
		// Nothing was started: there is no installer intent without the download.
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void apkAlreadyThereOfferedForInstall() throws Exception {
		// the resources package aapt built is an archive of this app at the version the server announces
		server = AppHost.server(DownFileActivityTest.version("1.1.0", "1"));
		DownFileActivityTest.versionsKnown();
		File apk = new File(Util.getSDPath(), "Legend/lhws.apk");
		apk.getParentFile().mkdirs();
		// An APK copied in before launch makes UpdateApk offer installation instead of a download.
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
		Robolectric.buildActivity(UpdateApk.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("最新安装文件已经下载"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = AppHost.nextIntent(1000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// Unlike the downloaded case, this one is handed over as a file URI.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(APK, install.getType());
	}
}
