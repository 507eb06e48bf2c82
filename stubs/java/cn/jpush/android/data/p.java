// Stand-in for the push SDK's data.p: builds a push message from broadcast fields and keeps it.
package cn.jpush.android.data;

import android.content.Context;
import android.text.TextUtils;

public final class p {
	public static a a(Context context, String appKey, String title, String message, String messageId) {
		if (TextUtils.isEmpty(message))
			return null;
		a msg = new a();
		msg.appKey = appKey;
		msg.title = title;
		msg.message = message;
		msg.messageId = messageId;
		msg.e = !TextUtils.isEmpty(messageId);
		return msg;
	}

	public static void a(Context context, a msg) {
		PendingStore.save(context, msg.messageId, msg.message);
	}
}
