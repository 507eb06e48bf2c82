// Stand-in for the push SDK's CounterPrefs: login counters in SharedPreferences.
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class CounterPrefs {
	public static final String PREFS = "jpush_counters";

	private static SharedPreferences p(Context context) {
		return PrefsStore.prefs(context, PREFS);
	}

	public static int getLoginCount(Context context) {
		return p(context).getInt("login", 0);
	}

	public static void setLoginCount(Context context, int n) {
		p(context).edit().putInt("login", n).apply();
	}

	public static int getLoginFailCount(Context context) {
		return p(context).getInt("login_fail", 0);
	}

	public static void setLoginFailCount(Context context, int n) {
		p(context).edit().putInt("login_fail", n).apply();
	}

	public static void setLoginDuration(Context context, long ms) {
		p(context).edit().putLong("login_ms", ms).apply();
	}

	public static long getStartCounter(Context context) {
		return p(context).getLong("start", 0L);
	}

	public static void setStartCounter(Context context, long n) {
		p(context).edit().putLong("start", n).apply();
	}

	// Hands the counters over as a pending report.
	public static void commit(Context context) {
		SeenSet.report(context, new JSONObject(p(context).getAll()));
	}

	public static void reset(Context context) {
		p(context).edit().clear().apply();
	}
}
