// Stand-in for the push SDK's DownloadService: nothing here queues downloads, so none wait for the network.
package cn.jpush.android.service;

import android.content.Context;

public final class DownloadService {
	public static boolean a() {
		return false;
	}

	public static void a(Context context) {
	}
}
