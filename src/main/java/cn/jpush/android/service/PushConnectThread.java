/*
 * Runs one push-connection session on its own thread. It closes any handle left from an earlier
 * session, opens a new one through PushProtocol, resolves the host, connects, and then logs in via
 * registerWithServer. After a good login it loops on RecvPush and hands each received length to
 * the service until a receive fails, the thread is interrupted or stopped is set. State is shared
 * through the service's connHandle and recvBuffer and PushService's static fields, and every exit
 * path after the connect attempt closes the handle and ends in service.onConnectionFailed.
 */
package cn.jpush.android.service;

import cn.jpush.android.PushConfig;
import cn.jpush.android.util.CounterPrefs;
import cn.jpush.android.util.DeviceInfo;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PrefsStore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PushConnectThread extends Thread {
	final PushService service;

	/**
	 * Volatile so that a write from another thread is seen by the receive loop, which tests it
	 * before each RecvPush call.
	 */
	private volatile boolean stopped = false;
	/**
	 * Cleared only when the receive loop ends after a successful login.
	 */
	boolean running = true;

	public PushConnectThread(PushService service) {
		this.service = service;
	}

	/**
	 * Sends the login request on the current connHandle and parses the reply. It returns -1
	 * without contacting the server when connHandle is 0; otherwise it returns the code from
	 * LogPushWithBack, where both 0 and 9999 count as success.
	 */
	private int registerWithServer() throws NoSuchAlgorithmException {
		int regresult = -1;
		Logger.info();
		CounterPrefs.setLoginCount(service.getApplicationContext(), CounterPrefs
				.getLoginCount(service.getApplicationContext()) + 1);
		// The sign is the digest of cachedRegId, each byte formatted by a table pattern into a
		// builder sized for two characters per byte.
		MessageDigest md = MessageDigest.getInstance(strings[1]);
		byte[] digest = md.digest(PushService.cachedRegId.getBytes());
		StringBuilder sb = new StringBuilder(2 * digest.length);
		for (byte b : digest) {
			sb.append(String.format(strings[21], b));
		}
		String sign = sb.toString();

		String.format(strings[14], PushService.registrationId, sign);
		Logger.info();
		String[] hosts = strings[15].split(strings[18]);
		// Packs the first three fields of a table entry into one int, 8 bits apart: fields 1, 2
		// and 3 give (1 << 16) + (2 << 8) + 3 = 66051. No field is masked, so a value above 255
		// carries into the next field.
		int userhost = (Integer.parseInt(hosts[0]) << 16)
				+ (Integer.parseInt(hosts[1]) << 8)
				+ (Integer.parseInt(hosts[2]));
		String pushappid = new StringBuilder(PushConfig.appId.length())
				.append(PushConfig.appId).toString();
		if (service.connHandle == 0) {
			String.format(strings[3], regresult);
			Logger.info();
			return regresult;
		}

		// The reply lands in a fixed 128-byte buffer. hrt, the round trip of LogPushWithBack in
		// milliseconds, is stored as the login duration only when the reply is accepted.
		byte[] backbuffer = new byte[128];
		long start = System.currentTimeMillis();
		regresult = PushProtocol.LogPushWithBack(service.connHandle,
				backbuffer, PushService.registrationId, sign, pushappid, userhost);
		long end = System.currentTimeMillis();
		final long hrt = end - start;
		new StringBuilder(strings[9]).append(end).append(strings[17])
				.append(start).append(strings[2]).append(hrt).toString();
		Logger.info();
		if (regresult == 0 || regresult == 9999) {
			int backlen = DeviceInfo.getBackLength(backbuffer);
			int rspret = DeviceInfo.getResponseLength(backbuffer);
			new StringBuilder(strings[12]).append(regresult).append(strings[16])
					.append(backlen).append(strings[4]).append(rspret).toString();
			Logger.warn();
			new StringBuilder(strings[8])
					.append(PushService.dumpBuffer(backbuffer, rspret)).toString();
			Logger.warn();
			// A reply shorter than 20 bytes is counted as a failed login, but parsing still goes
			// on to read msgState; only rspret >= 20 together with msgState 0 continues.
			if (rspret < 20) {
				CounterPrefs.setLoginFailCount(service.getApplicationContext(), CounterPrefs
						.getLoginFailCount(service.getApplicationContext()) + 1);
				Logger.logError(strings[13], strings[10] + rspret + strings[11]);
			}
			// Header fields are big-endian: bytes 6-7 hold the state, 8-11 the server time, 12-13
			// the type and 14-15 the message length. The message starts at byte 16, and a 4-byte
			// counter follows right after it.
			int msgState = 0;
			for (int i = 0; i < 2; i++) {
				msgState = (msgState << 8) + (backbuffer[i + 6] & 0xff);
			}
			if (rspret >= 20 && msgState == 0) {
				CounterPrefs.setLoginDuration(service.getApplicationContext(), hrt);
				long srvTime = 0;
				for (int i = 0; i < 4; i++) {
					srvTime = (srvTime << 8) + (backbuffer[i + 8] & 0xff);
				}
				new StringBuilder(strings[5]).append(srvTime).toString();
				Logger.warn();
				int msgType = 0;
				for (int i = 0; i < 2; i++) {
					msgType = (msgType << 8) + (backbuffer[i + 12] & 0xff);
				}
				new StringBuilder(strings[19]).append(msgType).toString();
				Logger.warn();
				int msgLen = 0;
				for (int i = 0; i < 2; i++) {
					msgLen = (msgLen << 8) + (backbuffer[i + 14] & 0xff);
				}
				// Caps msgLen at 108 so that the 16 header bytes, the message and the 4-byte
				// counter fit in 128. With msgLen 108 the counter ends at byte 127; with msgLen 5
				// the message fills bytes 16-20 and the counter 21-24.
				if (msgLen >= 0 && msgLen <= backbuffer.length - 20) {
					byte[] result = new byte[msgLen];
					for (int i = 0; i < result.length; i++) {
						result[i] = (byte) (backbuffer[i + 16] & 0xff);
					}
					String strRes = new String(result);
					new StringBuilder(strings[20]).append(strRes).toString();
					Logger.warn();
					long msgCounter = 0;
					int startIndex = 16 + msgLen;
					for (int i = 0; i < 4; i++) {
						msgCounter = (msgCounter << 8)
								+ (backbuffer[startIndex + i] & 0xff);
					}
					// The counter and the receive time in seconds are kept in PushService statics
					// and also persisted with PrefsStore under table keys.
					PushService.lastRecvCount = msgCounter;
					PushService.lastRecvTime = System.currentTimeMillis() / 1000;
					Logger.logInfo(strings[13], strings[24]
							+ msgCounter);
					new StringBuilder(strings[6]).append(PushService.lastRecvCount)
							.append(strings[0]).append(PushService.lastRecvTime).toString();
					Logger.info();
					PrefsStore.putLong(service.getApplicationContext(),
							strings[22], PushService.lastRecvCount);
					PrefsStore.putLong(service.getApplicationContext(),
							strings[23], PushService.lastRecvTime);
					// The first accepted counter becomes the start counter, and later ones are
					// measured against it. With start 1000, counter 5000 and maxIdleSeconds 3600,
					// the difference of 4000 exceeds the limit, so the counters are committed and
					// then reset.
					if (0L == CounterPrefs.getStartCounter(service
							.getApplicationContext())) {
						CounterPrefs.setStartCounter(service.getApplicationContext(),
								msgCounter);
					} else {
						Logger.verbose();
						long diffSeq = msgCounter
								- CounterPrefs.getStartCounter(service
										.getApplicationContext());
						if (diffSeq > PushService.maxIdleSeconds) {
							CounterPrefs.commit(service.getApplicationContext());
							Logger.info();
							CounterPrefs.reset(service.getApplicationContext());
						}
					}
				}
			}
		} else {
			// Any code other than 0 or 9999 counts as a failed login and is logged along with the
			// code.
			CounterPrefs.setLoginFailCount(service.getApplicationContext(), CounterPrefs
					.getLoginFailCount(service.getApplicationContext()) + 1);
			Logger.logError(strings[13], strings[7]
					+ regresult);
		}
		String.format(strings[3], regresult);
		Logger.info();
		return regresult;
	}

	@Override
	public final void run() {
		new StringBuilder(strings[28]).append(getId()).toString();
		Logger.warn();
		PushService.isSupported();
		try {
			// Close's return value replaces connHandle. A failure here is only logged, so the new
			// connection is still attempted.
			if (service.connHandle != 0) {
				service.connHandle = PushProtocol.Close(service.connHandle);
			}
		} catch (Exception ex) {
			Logger.info();
		}
		try {
			this.service.fetchServerList();
			service.connHandle = PushProtocol.InitConn();
			// When sessionKey is set, it is resolved to an address that replaces pushHost; if
			// resolution fails, pushHost keeps its earlier value.
			if (null != PushService.sessionKey) {
				try {
					PushService.pushHost = InetAddress
							.getByName(PushService.sessionKey)
							.getHostAddress();
					new StringBuilder(strings[32]).append(PushService.pushHost).toString();
					Logger.info();
				} catch (UnknownHostException e) {
				}
			}
			new StringBuilder(strings[29]).append(PushService.pushHost)
					.append(strings[25]).append(PushService.pushPort).toString();
			Logger.info();
			int connresult = PushProtocol.InitPush(service.connHandle,
					PushService.pushHost, PushService.pushPort);
			// Only 0 from InitPush continues to login; any other value closes the handle and
			// reports 0 to onConnectionFailed.
			if (connresult == 0) {
				String.format(strings[30], connresult);
				Logger.info();
				if (!PushService.isRegistered)
					PushService.isRegistered = PushService.loadFromFile(
							service.getApplicationContext());
				// reconnect is requested when registration data is missing, yet login still runs
				// whenever registrationId is nonzero.
				if (!PushService.isRegistered
						|| PushService.registrationId == 0
						|| PushService.cachedRegId == null) {
					service.reconnect();
				}
				if (PushService.registrationId != 0) {
					connresult = registerWithServer();
					// On success the retry count is cleared, and in long-lived mode the keep-alive
					// is scheduled; a 9999 result also schedules a delayed action 6000 ms later.
					// Exceptions from processCommands are swallowed so they cannot stop the
					// receive loop from starting.
					if (connresult == 0 || connresult == 9999) {
						Logger.logDebug(strings[13], strings[35]
								+ DeviceInfo.getDeviceSummary(service.getApplicationContext()));
						service.setRetryCount(0);
						if (PushService.isLongLived) {
							service.scheduleKeepAlive();
						}
						try {
							service.processCommands();
						} catch (Exception e) {
						}
						if (connresult == 9999) {
							service.scheduleDelayedAction(6000);
						}
						service.updateConnState(1, strings[34]);
						// Each RecvPush call passes 86400 as its wait argument. A positive result
						// is the received length handed to handleRecv, -994 loops again, and
						// anything else ends the loop. The 100 ms sleep paces the calls, and an
						// interrupt during it ends the loop.
						while (!stopped) {
							connresult = PushProtocol.RecvPush(service.connHandle,
									service.recvBuffer, 86400);
							String.format(strings[27], connresult);
							Logger.info();
							if (connresult > 0) {
								if (PushService.isLongLived)
									this.service.scheduleKeepAlive();
								service.handleRecv(connresult);
							} else if (connresult == -994) {
								// -994: keep receiving
							} else {
								break;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								Logger.trace();
								break;
							}
						}
						running = false;
						new StringBuilder(strings[36]).append(getId()).toString();
						Logger.debug();
					} else {
						StringBuilder sb = new StringBuilder();
						String esginfo = PushProtocol.GetEsg(service.connHandle);
						sb.append(strings[33]).append(esginfo);
						Logger.logDebug(strings[13], sb.toString());
						// A rejected login picks its recovery from the sign of the code: a
						// positive code uses reconnectLight, and a negative one schedules an
						// immediate reconnect.
						if (connresult > 0)
							service.reconnectLight();
						else if (connresult < 0) {
							service.scheduleReconnect(0L);
						}
					}
				} else {
					Logger.logDebug(strings[13], new StringBuilder(
							strings[26]).append(getId()).toString());
				}
				// Whether the session ended normally or the login failed, the handle is closed and
				// the last result code goes to onConnectionFailed.
				if (service.connHandle != 0) {
					service.connHandle = PushProtocol.Close(service.connHandle);
				}
				service.onConnectionFailed(connresult);
			} else {
				new StringBuilder(strings[31]).append(getId()).toString();
				Logger.info();
				if (service.connHandle != 0) {
					service.connHandle = PushProtocol.Close(service.connHandle);
				}
				service.onConnectionFailed(0);
			}
		} catch (Exception ee) {
			// Any exception in the session closes the handle and reports -1.
			Logger.trace();
			if (service.connHandle != 0) {
				service.connHandle = PushProtocol.Close(service.connHandle);
			}
			service.onConnectionFailed(-1);
			return;
		}
	}

	/**
	 * Table of messages and keys, read only by fixed index and filled once by the static block
	 * below.
	 */
	private static final String[] strings;

	static {
		String[] ss = { "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "" };
		// Decodes the string table: each char is XORed with a 5-byte rotating key
		for (int n = 0; n < ss.length; n++) {
			char[] khar = ss[n].toCharArray();
			for (int k = 0; k < khar.length; k++) {
				int key;
				switch (k % 5) {
				case 0:
					key = 102;
					break;

				case 1:
					key = 62;
					break;

				case 2:
					key = 115;
					break;

				case 3:
					key = 56;
					break;

				default:
					key = 31;
					break;
				}
				khar[k] = (char) (khar[k] ^ key);
			}
			// Entries are interned so that identical entries share one String instance.
			ss[n] = new String(khar).intern();
		}
		strings = ss;
	}
}
