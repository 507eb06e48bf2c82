// Stand-in for the push SDK's util.ae: a hook the receiver calls; nothing says what it does, so it does nothing.
package cn.jpush.android.util;

import android.content.Context;

public final class ae {
	public static void a(Context context) {
	}
}
