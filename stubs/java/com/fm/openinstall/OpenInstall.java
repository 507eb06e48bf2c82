/* Stand-in for the OpenInstall wake-up SDK: it logs what it is given and hands wake-up data on. */
package com.fm.openinstall;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
	/**
	 * An intent that carries wake-up data has a uri with the query parameters channelCode and
	 * bindData; the adapter is called back with them. Returns whether it was.
	 */
	public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
		Uri uri = intent == null ? null : intent.getData();
		Log.i("OpenInstall", "getWakeUp " + uri);
		if (uri == null || adapter == null || uri.getQueryParameter("bindData") == null) {
			return false;
		}
		adapter.onWakeUp(new AppData(uri.getQueryParameter("channelCode"), uri.getQueryParameter("bindData")));
		return true;
	}
}
