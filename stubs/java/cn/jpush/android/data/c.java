// Stand-in for the push SDK's data.c: message ids recorded for packages; none are recorded here.
package cn.jpush.android.data;

import android.content.Context;

public final class c {
	public static String a(Context context, String packageName) {
		return null;
	}
}
