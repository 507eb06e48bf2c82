/*
 * Drives PushService's session thread against a ServerSocket on loopback and checks what each
 * failed session leaves behind. setUp points the service's static host and port at that listener
 * and clears the static registration fields, because statics carry over from one test to the next.
 * startService waits for the worker thread to end, so the asserts read connHandle and retryCount
 * only after the session is over. Three cases are covered: an unregistered client whose connection
 * closes, no listener at all, and a registered login. Each ends with connHandle at 0 and
 * retryCount at 1.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.jpush.android.util.CounterPrefs;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service's session connects to the push server on loopback through PushProtocol. */
@RunWith(RobolectricTestRunner.class)
public class PushConnectThreadTest {
	private ServerSocket server;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, and the listener binds to loopback only. The 5-second accept
		// timeout makes a test fail rather than hang when the service never connects.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		PushService.pushHost = "127.0.0.1";
		PushService.pushPort = server.getLocalPort();
		PushService.sessionKey = null;
		PushService.registrationId = 0;
		PushService.cachedRegId = null;
		PushService.isRegistered = false;
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** Started as the system would; returns once its session thread has ended. */
	static PushService startService() throws InterruptedException {
		PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		// join gives up after 5 seconds, so the assertFalse below turns a session that is still
		// running into a failure instead of a race with the asserts.
		service.workerThread.join(5000);
		assertFalse(service.workerThread.isAlive());
		return service;
	}

	@Test
	public void unregisteredConnectsThenClosesAndReportsTheFailure() throws Exception {
		PushService service = startService();
		try (Socket peer = server.accept()) {
			peer.setSoTimeout(5000);
			// A read of -1 means the service closed its end without writing anything to the
			// server.
			assertEquals(-1, peer.getInputStream().read());
		}
		assertEquals(0, service.connHandle);
		assertEquals(1, service.retryCount);
	}

	@Test
	public void noServerReportsTheFailure() throws Exception {
		// Closing the listener before the service starts leaves the port with nothing bound to it.
		server.close();
		PushService service = startService();
		assertEquals(0, service.connHandle);
		assertEquals(1, service.retryCount);
	}

	@Test
	public void registeredCountsTheLoginThenClosesAtTheEmptiedDigestNameAndReportsTheFailure() throws Exception {
		PushService.registrationId = 1;
		PushService.cachedRegId = "r";
		PushService.isRegistered = true;
		PushService service = startService();
		// The server side closes the accepted socket at once. The login count below must already
		// be 1 by then.
		server.accept().close();
		assertEquals(1, CounterPrefs.getLoginCount(service));
		assertEquals(0, service.connHandle);
		assertEquals(1, service.retryCount);
		service.cleanUp();
	}
}
