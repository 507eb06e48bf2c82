// Stand-in for the push SDK's native PushProtocol: a TCP connection to the push server behind an int handle.
package cn.jpush.android.service;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushProtocol {
	private static final AtomicInteger handles = new AtomicInteger();
	private static final Map<Integer, Socket> sockets = new ConcurrentHashMap<>();
	private static final Map<Integer, String> errors = new ConcurrentHashMap<>();

	public static int InitConn() {
		int handle = handles.incrementAndGet();
		sockets.put(handle, new Socket());
		return handle;
	}

	public static int InitPush(int handle, String host, int port) {
		try {
			sockets.get(handle).connect(new InetSocketAddress(host, port), 10000);
			return 0;
		} catch (IOException e) {
			return fail(handle, e);
		}
	}

	// Sends the login (id, sign, app id, user host) and reads the server's reply into back.
	public static int LogPushWithBack(int handle, byte[] back, long uid, String sign, String appId, int userHost) {
		try {
			Socket s = sockets.get(handle);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeLong(uid);
			out.writeUTF(sign);
			out.writeUTF(appId);
			out.writeInt(userHost);
			out.flush();
			return s.getInputStream().read(back) > 0 ? 0 : -1;
		} catch (IOException e) {
			return fail(handle, e);
		}
	}

	// Bytes read, -994 when nothing came within the timeout, -1 when the connection is gone.
	public static int RecvPush(int handle, byte[] buf, int timeoutSeconds) {
		try {
			Socket s = sockets.get(handle);
			s.setSoTimeout(timeoutSeconds * 1000);
			int n = s.getInputStream().read(buf);
			return n > 0 ? n : -1;
		} catch (SocketTimeoutException e) {
			return -994;
		} catch (IOException e) {
			return fail(handle, e);
		}
	}

	public static String GetEsg(int handle) {
		return errors.get(handle);
	}

	public static int Close(int handle) {
		Socket s = sockets.remove(handle);
		errors.remove(handle);
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
		return 0;
	}

	private static int fail(int handle, IOException e) {
		errors.put(handle, String.valueOf(e));
		return -1;
	}
}
