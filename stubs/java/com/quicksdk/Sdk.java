/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/** Init always succeeds; the lifecycle calls are only logged. */
public class Sdk {
	private static final Sdk instance = new Sdk();

	public static Sdk getInstance() {
		return instance;
	}

	public void init(Activity activity, String productCode, String productKey) {
		Log.i("QuickSDK", "init " + productCode);
		if (QuickSDK.getInstance().initNotifier != null) {
			QuickSDK.getInstance().initNotifier.onSuccess();
		}
	}

	private void lifecycle(String step) {
		Log.d("QuickSDK", step);
	}

	public void onCreate(Activity activity) {
		lifecycle("onCreate");
	}

	public void onStart(Activity activity) {
		lifecycle("onStart");
	}

	public void onRestart(Activity activity) {
		lifecycle("onRestart");
	}

	public void onResume(Activity activity) {
		lifecycle("onResume");
	}

	public void onPause(Activity activity) {
		lifecycle("onPause");
	}

	public void onStop(Activity activity) {
		lifecycle("onStop");
	}

	public void onDestroy(Activity activity) {
		lifecycle("onDestroy");
	}

	public void onNewIntent(Intent intent) {
		lifecycle("onNewIntent");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		lifecycle("onActivityResult " + requestCode);
	}
}
