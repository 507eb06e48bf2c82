// Stand-in for the push SDK's a_2: sets the SDK up with the app context before a broadcast is handled.
package cn.jpush.android;

import android.content.Context;

public final class a_2 {
	public static boolean a(Context appContext) {
		if (PushConfig.appContext == null)
			PushConfig.appContext = appContext;
		return PushConfig.appContext != null;
	}
}
