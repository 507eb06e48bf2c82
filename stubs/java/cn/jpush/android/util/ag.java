// Stand-in for the push SDK's util.ag: network-change counters in SharedPreferences.
package cn.jpush.android.util;

import android.content.Context;

public final class ag {
	public static int e(Context context) {
		return PrefsStore.prefs(context, CounterPrefs.PREFS).getInt("net_down", 0);
	}

	public static void b(Context context, int n) {
		PrefsStore.prefs(context, CounterPrefs.PREFS).edit().putInt("net_down", n).apply();
	}

	public static int f(Context context) {
		return PrefsStore.prefs(context, CounterPrefs.PREFS).getInt("net_up", 0);
	}

	public static void c(Context context, int n) {
		PrefsStore.prefs(context, CounterPrefs.PREFS).edit().putInt("net_up", n).apply();
	}
}
