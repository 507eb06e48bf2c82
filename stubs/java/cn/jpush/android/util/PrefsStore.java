// Stand-in for the push SDK's PrefsStore: the push client's values in SharedPreferences.
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
	public static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context, "jpush").edit().putLong(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		return prefs(context, "jpush").getLong(key, 0L);
	}
}
