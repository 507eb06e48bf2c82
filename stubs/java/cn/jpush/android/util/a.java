// Stand-in for the push SDK's util.a: checks on packages and receivers the receiver asks for.
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class a {
	// Whether the package is installed (the second value says nothing checkable here).
	public static boolean a(Context context, String packageName, String value) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Whether some receiver takes this action.
	public static boolean a(Context context, String action, boolean unused) {
		return !context.getPackageManager().queryBroadcastReceivers(new Intent(action), 0).isEmpty();
	}

	public static void f(Context context) {
	}

	// Nothing says what it checks; it lets the caller go on.
	public static boolean o(Context context) {
		return true;
	}
}
