/*
 * Drives an in-app APK update screen. onCreate builds a local file path under the SD card's Legend
 * folder from the URL of the apkversion entry in Util.versionMap. It then asks PackageManager
 * whether a file already there parses as an APK of this package and is one for which
 * DownFileActivity.checkVersionString returns false. If so it offers to install that file,
 * otherwise it offers to download. Downloading runs on a background thread that hands the handler
 * to UpdateManager, and the handler turns the messages it receives into progress text or alert
 * dialogs.
 */
package org.cocos2dx.happygame.jorgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lmyx.lhws.R;

import java.io.File;

import org.cocos2dx.happygame.jorgame.download.Downloader;
import org.cocos2dx.happygame.jorgame.update.UpdateManager;
import org.cocos2dx.happygame.jorgame.util.Util;
import org.cocos2dx.happygame.jorgame.view.UserProgress;

public class UpdateApk extends Activity {
	private long apk_size = 0;
	private UserProgress pb;
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Message codes: 0
	 * sets the status text, 1 carries total and completed byte counts in its Bundle, 2 carries the
	 * needed byte count in obj as a Long, and 3 means a network failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					pb.setProgress("正在更新版本");
					break;
				case 1:
					Bundle data = msg.getData();
					// The maximum is set again on every progress message, so the total does not
					// have to be known before the first update arrives.
					pb.setMax(data.getLong(Downloader.FILESIZE));
					pb.setProgress(data.getLong(Downloader.COMPELETESIZE), "正在更新版本");
					break;
				case 2:
					Util.createAlertDialog(
							UpdateApk.this,
							"温馨提示",
							"下载文件大小为"
									+ (long) Math.ceil(((long) msg.obj) / 1024.0 / 1024.0)
									+ "M,当前sd卡空间不足，请清空部分数据后再更新；或以其他方式更新",
							true, "确定").create().show();
					break;
				case 3:
					Util.createAlertDialog(UpdateApk.this, "温馨提示", "当前网络异常，请检查网络;或者在官网直接下载apk包", true, "确定").create().show();
					break;

				}
			}
			super.handleMessage(msg);
		};
	};

	private Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {

			String url = Util.versionMap.get("apkversion").getURL();
			String apkName = null;
			if (url != null && url.indexOf("/") != -1) {
				// apkName keeps its leading slash, so a URL ending in /dir/game.apk gives
				// /game.apk, which is appended directly to the Legend folder path.
				apkName = url.substring(url.lastIndexOf("/"), url.length());
			} else {
				apkName = "/liehuocq.apk";
			}
			// Makes sure the Legend folder exists before UpdateManager is created.
			File dirFile = new File(Util.getSDPath() + "/Legend");
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			File file = new File(Util.getSDPath() + "/Legend" + apkName);
			UpdateManager manager = new UpdateManager(UpdateApk.this, handler);
			// The update runs only when checkUpdateApk returns true. Its progress and failures
			// come back through handler.
			if (manager.checkUpdateApk()) {
				manager.update();
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ContextUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hellojni);
		pb = this.findViewById(R.id.down_pb);
		// Message 0 is queued rather than handled here, so the status text is set after onCreate
		// returns and pb has been assigned.
		handler.sendEmptyMessage(0);
		String url = Util.versionMap.get("apkversion").getURL();
		String apkName = null;
		if (url != null && url.indexOf("/") != -1) {
			apkName = url.substring(url.lastIndexOf("/"), url.length());
		} else {
			apkName = "/liehuocq.apk";
		}
		// The same name derivation as in the background thread, so the earlier download is looked
		// for at the same path it was saved to.
		final String path = Util.getSDPath() + "/Legend" + apkName;
		PackageManager pm = getPackageManager();
		// This is null when no file exists at the path or the file does not parse as an APK, and
		// that sends control to the download prompt.
		PackageInfo apkinfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		String vername = Util.versionMap.get("apkversion").getVerName();

		AlertDialog.Builder builder = null;
		// All three must hold to offer installing: the archive parsed, the version check returned
		// false, and the package name equals this app's.
		if (apkinfo != null && !DownFileActivity.checkVersionString(apkinfo.versionName, vername)
				&& apkinfo.packageName.equals(this.getPackageName())) {
			builder = Util.createAlertDialog(UpdateApk.this, "安装提示", "最新安装文件已经下载\n版本号："
					+ vername + "是否安装", true, "重新下载");
			builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Hands the downloaded file to the system package installer through a file URI
					// with the APK MIME type.
					i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					startActivity(i);
				}
			});
			builder.setNegativeButton("重新下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing to re-download starts the same thread field that the update prompt
					// below also uses.
					thread.start();
				}
			});
			builder.create().show();
		} else {
			builder = Util.createAlertDialog(UpdateApk.this, "更新提示", "当前游戏检测到新的版本\n" + "最新版本号："
					+ Util.versionMap.get("apkversion").getVerName() + "\n请更新最新版本...", true, "暂不更新");

			builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					thread.start();
				}
			});
			builder.create().show();
		}
		// show() does not block, so the storage permission request is made while the dialog is
		// still on screen.
		PermisionUtils.verifyStoragePermissions(this);
	}

	BroadcastReceiver receiver;

}
