/*
 * Static hooks for a platform SDK, which the game calls for init, payment, login, user centre,
 * lifecycle and quit; most bodies are empty. doSDKpay normalises the payment fields taken from its
 * map, doSDKcenter shows a toast, and doSdkQuit hands exit to ContextUtil.
 */
package sdkinfo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lmyx.lhws.R;
import com.quicksdk.User;

import java.util.HashMap;

import org.cocos2dx.happygame.jorgame.ContextUtil;
import org.cocos2dx.happygame.jorgame.VspkLegend;
import org.cocos2dx.happygame.jorgame.util.Util;
import org.cocos2dx.happygame.jorgame.util.VspkInterfaces;

public class SDKInterfaces {
	public static String _token;
	/**
	 * Must be assigned before doSDKpay runs, because that method reads a string resource through
	 * it.
	 */
	public static VspkLegend s_VspkLegend = null;

	public static void InterfaceInit(Activity activity){

	}
	public static void ActivityAdPage(){

	}

	public static void doSDKInit(Activity activity) {

	}

	public static void doSDKpay(HashMap<String, String> info) {
		Log.w("cocos interop", "call pay_per");

		String server_num = "";
		if (info.get("server_num") != null) {
			server_num = info.get("server_num");
		}

		String rolename = info.get("username");

		String feecount = "";
		// A missing money entry falls back to "1", and so does any value that Util.checkNumber
		// rejects.
		if (info.get("money") == null) {
			feecount = "1";
		}else {
			feecount = info.get("money");
		}
		if(!Util.checkNumber(feecount)){
			feecount = "1";
		}

		int n = Integer.parseInt(feecount);
		String server_pid = s_VspkLegend.getString(R.string.spid);
		// The amount text appends a zero before the currency word, so money "6" becomes "60元宝".
		String amount = feecount+"0元宝";
		String desInfo = " 烈火战神"+feecount+"0元宝";
		String paramStr = info.get("param");
    }


	public static void role_entergame(HashMap<String, String> info) {
		Log.i("statistics account", "jni role_entergame");

	}


	public static void createrole(HashMap<String, String> info) {
		// 角色创建上报接口
		VspkInterfaces.role_entergame(info);
	}

	public static void doSdkLogin() {
		User.getInstance().login(VspkInterfaces.s_VspkLegend);
	}

	public static void doSdkrelogin(){
		User.getInstance().logout(VspkInterfaces.s_VspkLegend);
	}

	/**
	 * Uses VspkInterfaces' own s_VspkLegend, not this class's field of the same name.
	 */
	public static void doSDKcenter() {
		VspkInterfaces.s_VspkLegend.showToast("亲,该平台暂无用户中心，请点击悬浮窗");
	}
	
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	public static void onStart() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {
		if (VspkInterfaces.isSdkInit) {
		}
	}

	public static void onNewIntent(Intent intent) {

	}

	public static void onStop() {
	}

	public static void onRestart() {
	}

	public static void onResume() {
	}

	public static void doSdkQuit() {
		// Quitting is left entirely to the ContextUtil singleton.
		ContextUtil.getInstance().exit();
	}
}
