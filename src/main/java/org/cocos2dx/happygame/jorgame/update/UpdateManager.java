/*
 * Drives a self-update of the installed package. update compares the new package's advertised size
 * with free storage, then either reports a shortage to the caller's Handler or downloads the
 * package. After the download it wipes the cached native library, the Resources folder and
 * version.txt under the app files directory, and launches the system installer. It reads the apk
 * entry of Util.versionMap, which must be filled before update or checkUpdateApk is called.
 * downloadApk blocks its thread until the download ends.
 */
package org.cocos2dx.happygame.jorgame.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.happygame.jorgame.ContextUtil;
import org.cocos2dx.happygame.jorgame.DownFileActivity;
import org.cocos2dx.happygame.jorgame.download.Downloader;
import org.cocos2dx.happygame.jorgame.util.Util;
import org.cocos2dx.happygame.jorgame.util.Version;

public class UpdateManager {
	private Handler mHandler = null;
	private Context mContext = null;

	public UpdateManager(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	public void update() {
		// 获得新版本更新需要内存
		long data_len = getDownloadDataLength(Util.versionMap.get(Util.apkversion).getURL());

		// 如果安装这些文件占用的内存大于可用内存
		if (data_len > Util.getAvailableStore()) {
			// 内存不足消息
			Message msg = Message.obtain();
			// Message code 2 signals low storage; obj carries the required byte count so the
			// handler can show it.
			msg.what = 2;
			msg.obj = data_len;

			this.mHandler.sendMessage(msg);

			return;
		}

		downloadApk();

	}

	// 得到将要下载 文件的大小
	private long getDownloadDataLength(String url) {
		long data_len = 0;
		int len = 0;
		try {
			URL tmpURL = new URL(url);
			URLConnection conn = tmpURL.openConnection();
			// getContentLength gives -1 when the server sends no length, and any failure yields 0.
			// In both cases the size check in update lets the download go ahead.
			len = conn.getContentLength();
			data_len = len;

		} catch (Exception e) {

			data_len = 0;
		}

		return data_len;
	}

	/**
	 * 检测软件更新
	 */
	public boolean checkUpdateApk() {
		Version versionLocal = Util.versionMap.get(Util.apkversion);
		String string_version = Util.APK_VERSION_NAME;
		// Without a server version entry or a known local version name, no update is reported.
		if (versionLocal == null || string_version == null) {
			return false;
		}
		String string_version_other = versionLocal.getVerName();

		// The local name goes first and the server name second into the comparison.
		return DownFileActivity.checkVersionString(string_version,
				string_version_other);
	}

	/**
	 * 下载安装自身
	 */
	private void downloadApk() {

		String urlString = Util.versionMap.get(Util.apkversion).getURL();

		String fileNamestr = null;
		// Takes the last path segment with its leading slash. For example, a URL ending in
		// /game/a.apk gives /a.apk, which is saved as <storage>/Legend/a.apk.
		if (urlString != null && urlString.indexOf("/") != -1) {
			fileNamestr = urlString.substring(urlString.lastIndexOf("/"),
					urlString.length());
		} else {
			fileNamestr = "/wzdl.apk";
		}

		File file = new File(Util.getSDPath() + "/Legend");
		String filename = file.getAbsolutePath() + fileNamestr;
		// The downloader gets twice the core count as its thread count, e.g. 8 on a four-core
		// device.
		Downloader downloader = new Downloader(
				Util.versionMap.get(Util.apkversion).getURL(), filename,
				2 * ContextUtil.getNumCores(), mContext, mHandler);
		downloader.download();

		// 等待下载完成
		while (!downloader.isFinish()) {
			try {

				// Polls every 100 ms, because the cleanup and install below need the finished
				// file.
				Thread.sleep(100);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

		// 删除掉 data/data/lib/libgame.so
		delLib();
		// 删除掉 data/data/resources
		Log.v("info", "delete Resources from "
				+ mContext.getFilesDir().getAbsoluteFile() + "/Resources");
		Util.delFile(new File(mContext.getFilesDir().getAbsoluteFile()
				+ "/Resources"));
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		// 删除掉 data/data/version.txt
		Log.v("info", "delete version.txt from "
				+ mContext.getFilesDir().getAbsoluteFile() + "/version.txt");
		Util.delFile(new File(mContext.getFilesDir().getAbsoluteFile()
				+ "/version.txt"));
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		install();
	}

	// 安装
	private void install() {

		// 得到即将安装 的文件真名
		String urlString = Util.versionMap.get(Util.apkversion).getURL();

		String fileNamestr = null;
		// Repeats the file-name derivation from downloadApk, so a URL containing a slash points at
		// the file the downloader wrote.
		if (urlString != null && urlString.indexOf("/") != -1) {
			fileNamestr = urlString.substring(urlString.lastIndexOf("/"),
					urlString.length());
		} else {
			fileNamestr = "/liehuocq.apk";
		}

		File file = new File(Util.getSDPath() + "/Legend" + fileNamestr);
		Log.d("debug", "file name = " + file);
		// From Android N on, the installer needs a content URI from FileProvider with a read
		// grant. Older releases take a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 安装
			Uri apkUri = FileProvider.getUriForFile(mContext, "com.lmhd.lhcq.fileprovider", file);//在AndroidManifest中的android:authorities值
			Intent install = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the install screen start from a Context that need not be an Activity.
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.setDataAndType(apkUri, "application/vnd.android.package-archive");
			mContext.startActivity(install);

		}else{
			// 安装
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(install);

		}

	}

	/** 删除libgame.so **/
	public void delLib() {
		String strsd = mContext.getFilesDir().getAbsolutePath()
				+ File.separator + "/lib/libgame.so";
		File libfile = new File(strsd);
		if (libfile.exists()) {
			libfile.delete();
		}
	}

	public void delChunk() {
		String strsd = mContext.getFilesDir().getAbsoluteFile()
				+ "/chunk_001";
		File chunkfile = new File(strsd);
		Util.delFile(chunkfile);
	}

	public void delVersionInfo() {

		// 删除掉 data/data/version.txt
		String strsd = mContext.getFilesDir().getAbsoluteFile() + "/version.txt";
		File fileVersion = new File(strsd);
		Util.delFile(fileVersion);
	}

}
