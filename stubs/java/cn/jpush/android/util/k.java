// Stand-in for the push SDK's util.k: a hook the receiver calls; nothing says what it does, so it does nothing.
package cn.jpush.android.util;

import android.content.Context;

public final class k {
	public static void d(Context context) {
	}
}
