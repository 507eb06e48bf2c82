// Stand-in for the push SDK's DeviceInfo: device summary, report building, reply lengths.
package cn.jpush.android.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
	public static String getDeviceSummary(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
	}

	public static JSONObject buildReport(String type, JSONArray content) throws JSONException {
		return new JSONObject().put("type", type).put("content", content)
				.put("itime", System.currentTimeMillis() / 1000);
	}

	public static int getBackLength(byte[] back) {
		return back.length;
	}

	// The reply's length, its first two bytes (big-endian).
	public static int getResponseLength(byte[] back) {
		return ((back[0] & 0xff) << 8) | (back[1] & 0xff);
	}
}
