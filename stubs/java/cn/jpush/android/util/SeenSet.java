// Stand-in for the push SDK's SeenSet: pending reports, kept as a set in SharedPreferences.
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public final class SeenSet {
	public static final String PREFS = "jpush_reports";

	public static void report(Context context, JSONObject report) {
		SharedPreferences p = PrefsStore.prefs(context, PREFS);
		Set<String> reports = new HashSet<>(p.getStringSet("pending", new HashSet<>()));
		reports.add(report.toString());
		p.edit().putStringSet("pending", reports).apply();
	}
}
