/*
 * Main game activity on top of Cocos2dxActivity. In onCreate it registers itself with the SDK
 * bridge classes and loads the native game library, preferring a copy in the app's files folder.
 * It sets up the QuickSDK notifiers and initializes Sdk only when PermisionUtils.isopenphonestate
 * returns 1. Every lifecycle callback forwards to Sdk, and OpenInstall wake-up data is read both
 * on create and on new intents to capture an inviter id. The notifiers chain together: init
 * success leads to login, login or an account switch leads to VspkInterfaces.dologinsdk, and
 * logout leads back to login.
 */
package org.cocos2dx.happygame.jorgame;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.happygame.jorgame.util.Util;
import org.cocos2dx.happygame.jorgame.util.VspkInterfaces;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdkinfo.SDKInterfaces;

public class VspkLegend extends Cocos2dxActivity {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	/**
	 * Set from the first object in the wake-up payload. It stays null until a payload with an
	 * inviter field has been parsed.
	 */
	private String inviterUID;
	private AudioManager audio;

	/**
	 * 触屏层，用于处理触屏事件
	 */
	private Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	/**
	 * Time of the last back or menu press that showed the exit prompt. Starting at 0 makes the
	 * first press always show the prompt.
	 */
	private long mExitTime = 0;

	/**
	 * openinstall 分享拉起需要处理的回调
	 */

	AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {

		@Override
		public void onWakeUp(AppData data) {

			String channelCode = data.getChannel();
			String bindData = data.getData();

			Log.d("OpenInstall", "getWakeUp : wakeupData = " + data.toString());

			try {
				// The whole payload string is parsed as a JSON array. If it is not an array, or
				// its first object has no inviter, a JSONException is thrown, logged here, and
				// inviterUID keeps its old value.
				JSONArray array = new JSONArray(data.toString());
				if (array.length() > 0) {
					JSONObject json = array.getJSONObject(0);
					inviterUID = json.getString("inviter");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("OpenInstall", "getWakeUp : wakeupData wrong! json transform error!");
			}
		}

	};

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Covers wake-ups delivered to an instance that is already running, because the check in
		// onCreate only sees the launching intent.
		OpenInstall.getWakeUp(intent, wakeUpAdapter);
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Sdk.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Sdk.getInstance().onRestart(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Stores this activity in the static s_VspkLegend field of both bridge classes before
	 * doSDKInit runs, so the reference is already set during that call.
	 */
	protected void SDKInit() {
		VspkInterfaces.s_VspkLegend = this;
		SDKInterfaces.s_VspkLegend = this;
		SDKInterfaces.doSDKInit(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("VspkLegend", "==onCreate");
		audio = (AudioManager) this
				.getSystemService(Service.AUDIO_SERVICE);
		SDKInit();
		QuickSDK.getInstance().setIsLandScape(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// From here on, uncaught exceptions on any thread go to Util's handler.
		Thread.setDefaultUncaughtExceptionHandler(Util.uncaughtExceptionHandler);
		ContextUtil.getInstance().addActivity(this);
		// A libgame.so in the internal files folder takes precedence over the packaged library.
		// Either one is loaded before super.onCreate runs.
		String newLib = getFilesDir().getAbsolutePath() + File.separator
				+ "libgame.so";
		File checkingFile = new File(newLib);
		if (checkingFile.exists()) {
			Log.v("info", "loading so from :" + newLib);
			System.load(newLib);
		} else {
			Log.v("info", "loading so from : System.loadLibrary(\"game\")");
			System.loadLibrary("game");
		}
		

		super.onCreate(savedInstanceState);
		OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
		// SDK setup happens only when this check returns exactly 1. For any other value, neither
		// the notifiers nor Sdk.init run in onCreate.
		if (PermisionUtils.isopenphonestate(this) == 1) {
			initQkNotifiers();
			Sdk.getInstance().init(this, "QUICKSDK_PRODUCT_CODE",
					"QUICKSDK_PRODUCT_KEY");
			Sdk.getInstance().onCreate(this);
		}
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Notifiers are registered before Sdk.init in onCreate, so the init result reaches
	 * InitNotifier, whose success path sets isSdkInit and starts login.
	 */
	private void initQkNotifiers() {
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

			@Override
			public void onSuccess() {
				// SDK初始化成功后登录
				VspkInterfaces.isSdkInit = true;
				User.getInstance().login(VspkLegend.this);
			}

			@Override
			public void onFailed(String message, String trace) {
				Toast.makeText(VspkLegend.this, "初始化失败:" + message,
						Toast.LENGTH_SHORT).show();
			}

		}).setLoginNotifier(new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo userinfo) {
				if (userinfo != null)
				{
					String nickName = userinfo.getUserName();
					// The username argument is the channel type number as text, not an account
					// name. For example, channel type 12 is sent as "12".
					String username = Integer.toString(Extend.getInstance().getChannelType());

					VspkInterfaces.dologinsdk(userinfo.getUID(),
							nickName,
							username,
							userinfo.getToken()
					);
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(VspkLegend.this, "取消登陆", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFailed(String message, String trace) {
				Toast.makeText(VspkLegend.this, "登陆失败:" + message,
						Toast.LENGTH_SHORT).show();
			}

		}).setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				// After a successful logout, the web view session is cleared with "1" and the
				// login screen is opened again straight away.
				VspkInterfaces.doWebViewLogout("1");
				Toast.makeText(VspkLegend.this, "注销成功", Toast.LENGTH_SHORT)
						.show();
				User.getInstance().login(VspkLegend.this);
			}

			@Override
			public void onFailed(String message, String trace) {
				Toast.makeText(VspkLegend.this, "注销失败:" + message,
						Toast.LENGTH_SHORT).show();
			}

		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userinfo) {
				// 切换账号成功
				if (userinfo != null) {
					// The old web session is cleared before the new account logs in, using the
					// same argument mapping as a normal login.
					VspkInterfaces.doWebViewLogout("1");
					String nickName = userinfo.getUserName();
					String username = Integer.toString(Extend.getInstance()
							.getChannelType());
					VspkInterfaces.dologinsdk(userinfo.getUID(), nickName,
							username, userinfo.getToken());
				}
			}

			@Override
			public void onFailed(String message, String trace) {
				// 切换账号失败
				Toast.makeText(VspkLegend.this, "切换账号失败:" + message,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				// 取消切换账号

				Toast.makeText(VspkLegend.this, "取消切换账号",
						Toast.LENGTH_SHORT).show();
			}

		}).setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String qkOrderID, String cpOrderID,
					String extraParam) {
				// 支付成功
				Toast.makeText(VspkLegend.this, "支付成功", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFailed(String qkOrderID, String message,
					String extraParam) {
				// 支付失败
				Toast.makeText(VspkLegend.this, "支付失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(String qkOrderID) {
				// 取消支付
				Toast.makeText(VspkLegend.this, "支付取消", Toast.LENGTH_SHORT).show();
			}
		}).setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				// 退出成功
				ContextUtil.exit();
			}

			@Override
			public void onFailed(String message, String trace) {
				Toast.makeText(VspkLegend.this, "退出失败：" + message,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	// 原生崩溃时把 logcat 输出保存到 SD 卡
	public static void onNativeCrashed() {
		// Runs logcat on the main buffer with -d, which prints the current contents and returns,
		// and writes the output to Legend/legend.log on the SD card. Because the stream is not in
		// append mode, any earlier log is replaced.
		InputStream is = null;
		FileOutputStream os = null;
		try {
			Process mLogcatProc = Runtime
					.getRuntime()
					.exec(new String[] { "logcat", "-b", "main", "-d" });
			is = mLogcatProc.getInputStream();
			File dest = new File(Util.getSDPath() + File.separator + "Legend"
					+ File.separator + "legend.log");
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int readed = 0;
			// Copies in chunks of up to 1024 bytes until read returns -1 at the end of the logcat
			// output.
			while ((readed = is.read(buffer)) > 0) {
				os.write(buffer, 0, readed);
			}
			is.close();
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes whichever streams were opened when an exception skipped the
			// closes above.
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Sdk.getInstance().onStop(this);
	}

	@Override
	protected void onResume() {

		Log.e("debug", "activity on resume");
		Log.e("_token", "token = " + VspkInterfaces._token);

		super.onResume();

		Sdk.getInstance().onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Sdk.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		Log.v("info", "FGwanLegend activity onDestroy");
		// After the SDK is notified, System.exit(0) ends the whole process, so other activities of
		// the app end with it.
		wakeUpAdapter = null;
		super.onDestroy();

		Sdk.getInstance().onDestroy(this);

		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("info", String.valueOf(keyCode));
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are consumed here and adjust the music stream, so the key is not passed
			// on to the base class.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 5);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 5);
			return true;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			// A back or menu press more than 2000 ms after the last prompt shows the prompt again,
			// and a press within 2000 ms calls onDestroy, which exits. For example, presses at
			// 10,000 and 11,500 ms exit, while presses at 10,000 and 12,500 ms only prompt again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				onDestroy();
			}
			return true;
		default:
			break;
		}
		// Any other key goes to the Cocos2dx base handling.
		return super.onKeyDown(keyCode, event);
	}

	public void showToast(String txt) {
		// The toast context comes from getContext() of the Cocos2dx base class.
		Toast.makeText(this.getContext(), txt, Toast.LENGTH_SHORT).show();
	}

	
}
