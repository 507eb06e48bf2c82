// Stand-in for the push SDK's Logger: to android.util.Log (the callers pass no text to the bare ones).
package cn.jpush.android.util;

import android.util.Log;

public final class Logger {
	static final String TAG = "JPush";

	public static void verbose() { Log.v(TAG, ""); }
	public static void debug() { Log.d(TAG, ""); }
	public static void info() { Log.i(TAG, ""); }
	public static void warn() { Log.w(TAG, ""); }
	public static void error() { Log.e(TAG, ""); }
	public static void trace() { Log.v(TAG, "", new Throwable()); }
	public static void logDebug(String tag, String msg) { Log.d(tag, msg); }
	public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
	public static void logError(String tag, String msg) { Log.e(tag, msg); }
}
