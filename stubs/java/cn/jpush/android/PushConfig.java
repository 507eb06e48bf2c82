// Stand-in for the push SDK's PushConfig: the app's push settings.
package cn.jpush.android;

import android.content.Context;

public final class PushConfig {
	public static String appId = "";
	public static Context appContext;
}
