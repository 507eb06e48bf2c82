/* Stand-in for the Testin crash-report agent: it only logs what it is given. */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
	public static void init(Context context, String appKey, String channel) {
		Log.i("Testin", "init " + appKey + " " + channel);
	}
}
