/*
 * Holds the app's shared update state and assorted helpers. The version fetchers request the
 * platform URL from resources over OkHttp. On a successful response they parse the JSON into
 * versionMap and ptmap and record NewClientVersion; other code, such as the update flow, then
 * reads those static fields. The remaining methods cover blocking GET reads, storage paths and
 * free space, recursive deletion, dialogs, toasts and small string checks.
 */
package org.cocos2dx.happygame.jorgame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lmyx.lhws.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.happygame.jorgame.ContextUtil;
import com.loopj.android.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用处理
 * 
 */
public class Util {
	private static Toast mToast;

	public static final String serverlistfile = "serverlistfile";
	public static final String apkversion = "apkversion";
	public static final String libversion = "libversion";
	public static final String resversion = "resversion";

	/**
	 * Keyed by the apkversion and libversion constants; each parse replaces whole entries.
	 */
	public static Map<String, Version> versionMap = new HashMap<String, Version>();
	/**
	 * getVersionInfo and getCheckVersionInfo replace this map rather than merge into it, so it
	 * holds whichever parse finished last.
	 */
	public static HashMap<String, String> ptmap = new HashMap<>();

	public static String ANDROID_VERSION_MES_JSON;

	public static final String PlatfromUrl = "http://203.0.113.10:8080/game_backweb/gamePlatform/platform?spid=demo";
	public static String LegendSDPath;
	public static final String ClientVersion = "1.1.0";
	public static String NewClientVersion;
	public static String APK_VERSION_NAME;
	public static String APK_PACKAGE_NAME;
	public static int APK_VERSION_CODE;
	public static String LIB_VERSION_NAME;

	/**
	 * 系统错误句柄
	 */
	public static Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	/**
	 * 得到版本信息
	 */
	public static void getVersionInfo(JSONObject json) {

		// All four fields are read before anything is stored. A missing key therefore throws
		// before versionMap or ptmap change, and the old values stay.
		try {
			String str_version_apk = json.getString("clientVersion");
			// A local map that shadows the field; it is swapped in at the end.
			HashMap<String, String> ptmap = new HashMap<String, String>();
			ptmap.put(apkversion, str_version_apk);
			String url_apk = json.getString("apkurl");
			String str_version_lib = json.getString("libVersion");
			String url_lib = json.getString("libUrl");
			Log.d("info", "当前lib版本：" + str_version_lib);
			Log.d("info", "当前lib地址：" + url_lib);
			// The version code is 0 here; only the name and URL come from the server.
			Version versionapk = new Version(0, str_version_apk, url_apk);

			versionMap.put(apkversion, versionapk);

			Version versionLib = new Version(0, str_version_lib, url_lib);
			versionMap.put(libversion, versionLib);

			Util.ptmap = ptmap;

		} catch (JSONException e) {
			Log.v("error", "PT json 解析错误");
		}

	}

	/**
	 * 得到版本号
	 */
	public static void getversion() {
		RequestParams params = new RequestParams();
		params.put("spid", VspkInterfaces.SPID);
		String url = ContextUtil.getInstance().getString(R.string.Check_PlatformURL);
		OkHttpClient mOkHttpClient = new OkHttpClient();
		final Request request = new Request.Builder()
				.url(url)
				.build();
		//new Call对象，进行入队操作
		Call call = mOkHttpClient.newCall(request);
		//请求加入调度，重写回调方法
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				// The callback runs on OkHttp's worker thread, so the static fields below are
				// written off the main thread. Failures are ignored and leave those fields
				// unchanged.
				if (response.isSuccessful()) {
					Log.d("kwwl","获取数据成功了");
					String ClientVersionNum = "";
					String responseresult = response.body().string();
					try {
						JSONObject jsondata = new JSONObject(responseresult);
						ClientVersionNum = jsondata.getString("clientVersion");
						Util.getVersionInfo(jsondata);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If parsing fails after the success check, NewClientVersion becomes the empty
					// string.
					Util.NewClientVersion = ClientVersionNum;
					Log.d("kwwl","当前apk版本："+ClientVersionNum);

				}
				// Closing releases the connection; the body has already been read into a string.
				response.close();
			}
		});
	}

	/**
	 * 得到检查更新接口,spid
	 */
	public static void getCheckUpdate() {
		RequestParams params = new RequestParams();
		params.put("spid", VspkInterfaces.SPID);
		String url = ContextUtil.getInstance().getString(R.string.Check_PlatformURL);
		OkHttpClient mOkHttpClient = new OkHttpClient();
		final Request request = new Request.Builder()
				.url(url)
				.build();
		//new Call对象，进行入队操作
		Call call = mOkHttpClient.newCall(request);
		//请求加入调度，重写回调方法
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				if (response.isSuccessful()) {
					Log.d("kwwl","获取数据成功了");
					String ClientVersionNum = "";
					String responseresult = response.body().string();
					try {
						JSONObject jsondata = new JSONObject(responseresult);
						ClientVersionNum = jsondata.getString("clientVersion");
						// Sends the same request as getversion, but the result goes through
						// getCheckVersionInfo. That method rewrites ptmap with update flags
						// instead of filling versionMap.
						Util.getCheckVersionInfo(jsondata);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Util.NewClientVersion = ClientVersionNum;
					Log.d("kwwl","当前apk版本："+ClientVersionNum);

				}
				response.close();
			}
		});
	}

	/**
	 * 得到检查更新版本信息,spid
	 */
	public static void getCheckVersionInfo(JSONObject json) {

		try {
			String str_version_apk = json.getString("clientVersion");
			String curVersion = ContextUtil.GetVersion();
			String needUpdate = "true";
			// An update is flagged only when the versions differ as exact strings. For example,
			// 1.1.0 against 1.1.1 gives true, and identical strings give false.
			if (curVersion.equals(str_version_apk)){
				needUpdate = "false";
			}
			HashMap<String, String> checkupdatemap = new HashMap<String, String>();
			checkupdatemap.put("conf_cocos2d_version", str_version_apk);
			checkupdatemap.put("conf_cocos2d_update",needUpdate);
			Util.ptmap = checkupdatemap;

		} catch (JSONException e) {
			Log.v("error", "PT json 解析错误");
		}

	}

	/**
	 * 初始化版本号,spid
	 */
	public static void getVersionEx(JSONObject json, JSONObject version) {
		try {
			String apk_name = "";
			String apk_url = "";
			// A key that is missing or JSON null leaves its value as the empty string and is not
			// copied into version. For example, with no apkversion_url the apk entry gets an empty
			// URL.
			if (!json.isNull("apkversion_name")) {
				apk_name = json.getString("apkversion_name");
				version.put("apkversion_name", apk_name);
			}
			if (!json.isNull("apkversion_url")) {
				apk_url = json.getString("apkversion_url");
				version.put("apkversion_url", apk_url);
			}

			// The versionMap entries are replaced even when every key was absent.
			Version versionapk = new Version(0, apk_name, apk_url);

			versionMap.put(apkversion, versionapk);

			String apk_version_name = "";
			String lib_name = "";
			String lib_url = "";
			if (!json.isNull("lib_apk_version_name")) {
				apk_version_name = json.getString("lib_apk_version_name");
				version.put("lib_apk_version_name", apk_version_name);
			}

			if (!json.isNull("libversion_name")) {
				lib_name = json.getString("libversion_name");
				version.put("libversion_name", lib_name);
			}

			if (!json.isNull("libversion_url")) {
				lib_url = json.getString("libversion_url");
				version.put("libversion_url", lib_url);
			}
			Version versionLib = new Version(0, lib_name, lib_url);
			// The lib entry also records which package version it belongs to.
			versionLib.setApk_version_name(apk_version_name);
			versionMap.put(libversion, versionLib);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			Log.v("jsonerror", "解析androidinfo 错误");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过 GET 请求读取 URL 的文本内容
	 */
	public static String getContent(String path)
			throws ClientProtocolException, IOException {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpParams params = client.getParams();
			// Waits up to 3 s to connect and 5 s between reads before the request throws.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpGet get = new HttpGet(path);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(entity.getContent(), "UTF-8"));
				for (String s = bufferedReader.readLine(); s != null; s = bufferedReader
						.readLine()) {
					// Every line gets a trailing newline, including the last, so the two lines a
					// and b become "a\nb\n".
					builder.append(s + "\n");
				}
				bufferedReader.close();
			}
		} finally {
			// Shutting down the manager in finally frees the connection even when execute or
			// reading throws.
			client.getConnectionManager().shutdown();
		}

		return builder.toString();

	}

	/**
	 * 得到可利用空间
	 */
	public static long getAvailableStore() {

		// 取得sdcard文件路径
		File path = null;

		// With external storage mounted, free space is available blocks times block size; e.g.
		// 1000 blocks of 4096 bytes give 4,096,000. Otherwise StatFs measures the path from
		// getSDPath.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());
			long blocSize = statFs.getBlockSize();
			long availaBlock = statFs.getAvailableBlocks();
			return availaBlock * blocSize;
		} else {
			return new StatFs(getSDPath()).getAvailableBytes();
		}

	}

	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// Falls back to the app's private files directory when external storage is not mounted.
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			sdDir = ContextUtil.getInstance().getFilesDir();
		}
		return sdDir.toString();
	}

	/**
	 * 提示窗口
	 */
	public static AlertDialog.Builder createAlertDialog(Context context,
			String title, String string, boolean modal, String cancelStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(string)
				.setCancelable(false);
		// The back key cannot dismiss the dialog. A modal dialog also gets a negative button that
		// calls ContextUtil's exit.
		if (modal) {
			builder.setNegativeButton(cancelStr,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ContextUtil.getInstance().exit();
						}
					});
		}
		return builder;
	}

	/**
	 * 删除文件夹下所有文件（包括文件夹）
	 * 
	 * @param file
	 */
	public static void delFile(File file) {

		// A missing path is logged and skipped.
		if (!file.exists()) {
			Log.v("delfile", file.getAbsolutePath() + " file is not exiets");
			return;
		}
		Log.v("delfile", file.getAbsolutePath() + " del files");
		// Deletes depth first, because File.delete fails on a directory that still holds entries.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				delFile(f);
			}
			file.delete();
		} else {
			file.delete();
		}

	}

	/**
	 * 得到 URL 内容长度
	 * 
	 * @param url
	 * @return
	 */
	public static long getSize(String url) {
		// Stays -1 when the URL is malformed or the connection fails, the same value
		// getContentLength gives for an unknown length.
		long size = -1;
		try {
			URL tmpURL = new URL(url);

			URLConnection conn = tmpURL.openConnection();
			size = conn.getContentLength();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * toast message to UI
	 */
	public static final void toastMessage(final Activity activity,
			final String message, final String level) {
		// Only "w" and "e" select warning and error logging; null or any other level logs as
		// debug.
		if ("w".equals(level)) {
			Log.w("sdkDemo", message);
		} else if ("e".equals(level)) {
			Log.e("sdkDemo", message);
		} else {
			Log.d("sdkDemo", message);
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The shared toast is cancelled first, so a rapid series shows only the latest
				// message.
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
				mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				mToast.show();

			}
		});
	}

	public static final void toastMessage(Activity activity, String message) {
		Util.toastMessage(activity, message, null);
	}

	/**
	 * 获取SIM卡序列号
	 * 
	 * @return
	 */
	public static String getSimSerialNumber() {
		TelephonyManager manager = (TelephonyManager) ContextUtil
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String iccid = manager.getSimSerialNumber();
		return iccid;
	}

	// 测试输出信息
	public static void test(HashMap<String, String> ptmap) {
		Set<String> set = ptmap.keySet();

		Iterator<String> it = set.iterator();
		// Prints the map size, then each key and value, to standard output.
		System.out.println(ptmap.size());
		while (it.hasNext()) {

			String key = it.next();

			String value = ptmap.get(key);

			System.out.println("key=" + key);

			System.out.println("value=" + value);

		}
	}

	public static boolean checkNumber(String src) {
		// Anchored at both ends, so find succeeds only when the whole string is one or more ASCII
		// digits. For example, 123 passes, while 12a and the empty string fail.
		Pattern p = Pattern.compile("^[0-9]+([0-9]*)?$");
		Matcher m = p.matcher(src);
		return m.find();
	}

	public static String checkStr(String str) {
		// Turns null into the empty string and returns anything else unchanged.
		return str == null ? "" : str;
	}

}
