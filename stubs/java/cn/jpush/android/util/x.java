// Stand-in for the push SDK's util.x: the receiver's logger, to android.util.Log.
package cn.jpush.android.util;

import android.util.Log;

public final class x {
	public static void b() { Log.d(Logger.TAG, ""); }
	public static void c() { Log.i(Logger.TAG, ""); }
	public static void d() { Log.w(Logger.TAG, ""); }
	public static void e() { Log.e(Logger.TAG, ""); }
	public static void f() { Log.v(Logger.TAG, ""); }
	public static void b(String tag, String msg) { Log.d(tag, msg); }
}
