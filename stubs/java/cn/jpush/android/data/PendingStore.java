// Stand-in for the push SDK's PendingStore: messages kept for later sending, in SharedPreferences.
package cn.jpush.android.data;

import android.content.Context;

public final class PendingStore {
	public static final String PREFS = "jpush_pending";

	public static void save(Context context, String target, String message) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(target, message).apply();
	}
}
