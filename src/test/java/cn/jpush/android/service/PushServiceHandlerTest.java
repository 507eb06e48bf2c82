/*
 * Feeds messages 1001 to 1008 straight into the service's handler and checks the state each one
 * leaves. Each message goes through handleMessage synchronously, so no looper idling is needed
 * between a call and its asserts. setUp points new sessions at a port with no listener, so any
 * session a message starts fails quickly. It also turns push on and empties the static tag-alias
 * records that tests share. tearDown waits for any worker thread that a message started.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import cn.jpush.android.api.ResultCode;
import cn.jpush.android.api.TagAliasRecord;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service's messages 1001-1008. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceHandlerTest {
	private PushService service;

	@Before
	public void setUp() throws Exception {
		// try-with-resources binds a free port and closes it at once, so its number stays unbound
		// for the rest of the test.
		try (ServerSocket closed = new ServerSocket(0)) {
			PushService.pushPort = closed.getLocalPort(); // new sessions find no server
		}
		PushService.pushHost = "127.0.0.1";
		PushService.isPushEnabled = true;
		ServiceInterface.tagAliasRecords.clear();
		service = Robolectric.buildService(PushService.class).create().get();
	}

	@After
	public void tearDown() throws Exception {
		if (service.workerThread != null)
			service.workerThread.join(5000);
	}

	private void handle(int what, Object obj) {
		service.handler.handleMessage(Message.obtain(service.handler, what, obj));
	}

	@Test
	public void tagAliasTimeoutCallsBackAndDropsTheRecord() {
		List<Object> got = new ArrayList<>();
		Set<String> tags = Collections.singleton("t");
		ServiceInterface.tagAliasRecords.put(7, new TagAliasRecord("a", tags, (code, alias, t) -> {
			got.add(code);
			got.add(alias);
			got.add(t);
		}));
		// 1006 with key 7 finds record 7, calls its callback with TIMEOUT, the alias and the tags,
		// then removes the record.
		handle(1006, 7);
		assertEquals(List.of(ResultCode.TIMEOUT, "a", tags), got);
		assertNull(ServiceInterface.getTagAliasRecord(7));
		handle(1006, 7); // gone: no second call
		// A null key yields no callback and no exception, so the list still holds only the three
		// values from the first call.
		handle(1006, null);
		assertEquals(3, got.size());
	}

	@Test
	public void stopMessagesStopTheServiceAndCleanUpReportsItsState() {
		// A handle from PushProtocol.InitConn is put in place first, so the 0 asserted after 1001
		// comes from handling the message. The report count is read from SeenSet's pending set.
		service.connHandle = PushProtocol.InitConn();
		handle(1001, null);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, service.connHandle);
		assertEquals(1, PushStatReportTaskTest.reports(service).size());

		// A fresh service shows that 1003 also stops the service, with no connection handle set.
		PushService other = Robolectric.buildService(PushService.class).create().get();
		other.handler.handleMessage(Message.obtain(other.handler, 1003));
		assertTrue(shadowOf(other).isStoppedBySelf());
	}

	@Test
	public void pushOnAndOff() {
		handle(1005, null);
		assertFalse(PushService.isPushEnabled);
		handle(1004, null);
		assertTrue(PushService.isPushEnabled);
	}

	@Test
	public void sessionRestarts() throws Exception {
		handle(1002, null); // no live session: none started
		assertNull(service.workerThread);

		// A thread blocked on this latch counts as a live session, so the next 1002 puts a
		// PushConnectThread in its place. The latch is released afterwards so the blocked thread
		// can end.
		CountDownLatch release = new CountDownLatch(1);
		Thread live = new Thread(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		live.start();
		service.workerThread = live;
		handle(1002, null);
		release.countDown();
		assertTrue(service.workerThread instanceof PushConnectThread);

		Thread before = service.workerThread;
		// Each earlier worker is joined before the next message, so sessions never overlap. 1007
		// starts a new worker even though the last one has already ended.
		before.join(5000);
		handle(1007, null);
		assertNotSame(before, service.workerThread);

		before = service.workerThread;
		before.join(5000);
		// 1008 starts a session only when a tag-alias record exists under its key. With no record
		// 9 the thread stays the same; once record 9 is put in, the next 1008 replaces the thread.
		handle(1008, 9); // no request 9 waiting
		assertSame(before, service.workerThread);
		ServiceInterface.tagAliasRecords.put(9, new TagAliasRecord("a", null, null));
		handle(1008, 9);
		assertNotSame(before, service.workerThread);
	}
}
