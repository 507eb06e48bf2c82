/*
 * Runs UdpSendTask synchronously against a DatagramSocket on loopback. It checks either the bytes
 * that arrive or the payload kept in PendingStore's preferences under the task's target. setUp
 * points both UDP hosts at loopback, the main port at the socket and the alternate port at 0, so
 * only the main route reaches it at first. It also sets PushConfig.appContext, which the pending
 * lookup reads.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.jpush.android.PushConfig;
import cn.jpush.android.data.PendingStore;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A report goes out as a datagram framed with its 2-byte length, or waits in the pending store. */
@RunWith(RobolectricTestRunner.class)
public class UdpSendTaskTest {
	private DatagramSocket host;

	@Before
	public void setUp() throws Exception {
		host = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		host.setSoTimeout(5000);
		PushConfig.appContext = RuntimeEnvironment.getApplication();
		ServiceInterface.udpHost = ServiceInterface.altUdpHost = "127.0.0.1";
		ServiceInterface.udpPort = host.getLocalPort();
		ServiceInterface.altUdpPort = 0;
	}

	@After
	public void tearDown() {
		host.close();
	}

	private byte[] receive() throws Exception {
		// A 64-byte buffer holds these short frames. copyOf trims the data to the received length,
		// and receive throws after the 5-second timeout if nothing arrives.
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		host.receive(packet);
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	private static String pending(String target) {
		return PushConfig.appContext.getSharedPreferences(PendingStore.PREFS, Context.MODE_PRIVATE)
				.getString(target, null);
	}

	@Test
	public void sendsTheFramedDatagramToTheUdpHost() throws Exception {
		new UdpSendTask("t", "hello".getBytes()).run();
		// The two leading bytes form the length field and the payload follows. After a successful
		// send nothing is kept pending for the target.
		assertArrayEquals(new byte[] { 0, 6, 't', 'h', 'e', 'l', 'l', 'o' }, receive());
		assertEquals(null, pending("t"));
	}

	@Test
	public void keepsTheMessageWhenSendingFails() {
		// No datagram can go to port 0, so the send fails and the payload is stored as a string
		// under the target t.
		ServiceInterface.udpPort = 0;
		new UdpSendTask("t", "hello".getBytes()).run();
		assertEquals("hello", pending("t"));
	}

	@Test
	public void anEmptyTargetGoesToTheOtherHost() throws Exception {
		new UdpSendTask("", "x".getBytes()).run(); // the other host is at port 0: fails, kept
		assertEquals("x", pending(""));
		// The ports are swapped: the alternate port now reaches the socket and the main one is 0,
		// so the frame that arrives came by the alternate route.
		ServiceInterface.altUdpPort = host.getLocalPort();
		ServiceInterface.udpPort = 0;
		new UdpSendTask("", "x".getBytes()).run();
		assertArrayEquals(new byte[] { 0, 1, 'x' }, receive());
	}
}
