// Stand-in for the push SDK's api.m: message hand-offs the receiver asks for; nothing here takes them.
package cn.jpush.android.api;

import android.content.Context;

public final class m {
	public static void a(Context context, String messageId) {
	}

	public static void b(Context context, cn.jpush.android.data.d message) {
	}
}
