/*
 * Checks that reportState queues a report only while push is enabled. The reports helper reads the
 * string set stored under pending in SeenSet's preferences, or an empty set when there is none;
 * PushServiceHandlerTest counts reports through it as well. With push on, one JSON entry with a
 * type field is queued, and connState takes the state that was passed in.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jpush.android.util.SeenSet;

import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service reports its state through PushStatReportTask when push is enabled. */
@RunWith(RobolectricTestRunner.class)
public class PushStatReportTaskTest {
	static Set<String> reports(Context context) {
		return context.getSharedPreferences(SeenSet.PREFS, Context.MODE_PRIVATE)
				.getStringSet("pending", Collections.emptySet());
	}

	@Test
	public void reportsWhenPushIsEnabledAndNotWhenDisabled() throws Exception {
		PushService service = Robolectric.buildService(PushService.class).create().get();
		PushService.isPushEnabled = false;
		// With push off nothing is queued, so the set is still empty.
		service.reportState(1, "");
		assertTrue(reports(service).isEmpty());

		PushService.isPushEnabled = true;
		service.reportState(1, "");
		assertEquals(1, reports(service).size());
		assertTrue(new JSONObject(reports(service).iterator().next()).has("type"));
		assertEquals(1, service.connState);
	}
}
