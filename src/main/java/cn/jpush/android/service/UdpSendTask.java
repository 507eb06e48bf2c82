/*
 * Sends one UDP datagram built from target and payload. The two are concatenated, prefixed with a
 * 2-byte length, and sent to one of two host and port pairs held in ServiceInterface, chosen by
 * target. When the socket cannot be created or the send fails, the payload is turned into a String
 * and passed with target to PendingStore.save. The socket is closed in every case.
 */
package cn.jpush.android.service;

import cn.jpush.android.PushConfig;
import cn.jpush.android.data.PendingStore;
import cn.jpush.android.util.ByteWriter;
import cn.jpush.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

final class UdpSendTask implements Runnable {
	final String target;

	final byte[] payload;

	private static final String[] strings;

	static {
		String[] ss = { "", "" };
		// Decodes the string table: each char is XORed with a 5-byte rotating key
		for (int n = 0; n < ss.length; n++) {
			char[] khar = ss[n].toCharArray();
			for (int k = 0; k < khar.length; k++) {
				int key;
				switch (k % 5) {
				case 0:
					key = 26;
					break;

				case 1:
					key = 37;
					break;

				case 2:
					key = 60;
					break;

				case 3:
					key = 4;
					break;

				default:
					key = 91;
					break;
				}
				khar[k] = (char) (khar[k] ^ key);
			}
			ss[n] = new String(khar).intern();
		}
		strings = ss;
	}

	UdpSendTask(String target, byte payload[]) {
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		DatagramSocket datagramSocket;
		String address;
		int port;
		datagramSocket = null;
		try {
			datagramSocket = new DatagramSocket();
			datagramSocket.setSoTimeout(20000);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byteStream.write(target.getBytes());
			byteStream.write(payload);
			byte[] body = byteStream.toByteArray();
			ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
			// The length counts the target and payload bytes but not itself: a 3-byte target and a
			// 10-byte payload give a length of 13 and a 15-byte frame. target is encoded with the
			// platform default charset.
			frameBuffer.write(ByteWriter.intToBytes(body.length, 2));
			frameBuffer.write(body);
			byte[] frameBytes = frameBuffer.toByteArray();
			// A target equal to the first table entry goes to the alternate host and port; every
			// other target uses the primary pair.
			if (strings[0].equals(target)) {
				address = ServiceInterface.altUdpHost;
				port = ServiceInterface.altUdpPort;
			} else {
				address = ServiceInterface.udpHost;
				port = ServiceInterface.udpPort;
			}
			DatagramPacket packet = new DatagramPacket(frameBytes,
					frameBytes.length, InetAddress.getByName(address), port);
			datagramSocket.send(packet);
			return;
		} catch (SocketException ex) {
			Logger.trace();
			String message = new String(payload);
			new StringBuilder(strings[1]).append(message).toString();
			Logger.info();
			PendingStore.save(PushConfig.appContext, target, message);
			return;
		} catch (IOException iex) {
			Logger.trace();
			String message = new String(payload);
			new StringBuilder(strings[1]).append(message).toString();
			Logger.info();
			PendingStore.save(PushConfig.appContext, target, message);
			return;
		} finally {
			// Closing in finally releases the socket after a send and after either failure.
			if (null != datagramSocket)
				datagramSocket.close();
		}
	}
}
