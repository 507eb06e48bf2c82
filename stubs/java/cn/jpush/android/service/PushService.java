// Stand-in for the push SDK's PushService: the service the system starts; its session runs
// PushConnectThread against pushHost:pushPort (this machine by default), its handler is
// PushServiceHandler, and it reports its state through PushStatReportTask.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.PushConfig;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PrefsStore;

public class PushService extends Service {
	static final String TAG = "PushService";
	static final long RETRY_MS = 10000L;

	public static String pushHost = "127.0.0.1";
	public static int pushPort = 3000;
	public static String sessionKey;
	public static long registrationId;
	public static String cachedRegId;
	public static boolean isRegistered, isLongLived, isPushEnabled = true, q_2, r_2;
	public static long maxIdleSeconds = 300, lastRecvCount, lastRecvTime;
	public static String lastAlias, lastTag, lastPayload;

	volatile int connHandle;
	final byte[] recvBuffer = new byte[4096];
	volatile Thread workerThread;
	PushServiceHandler handler;
	int retryCount, connState;
	private final Runnable session = this::startSession;

	@Override
	public void onCreate() {
		PushConfig.appContext = getApplicationContext();
		handler = new PushServiceHandler(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startSession();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		cleanUp();
	}

	void startSession() {
		workerThread = new PushConnectThread(this);
		workerThread.start();
	}

	void cleanUp() {
		handler.removeCallbacksAndMessages(null);
		if (connHandle != 0)
			connHandle = PushProtocol.Close(connHandle);
	}

	void reportState(int state, String action) {
		connState = state;
		new PushStatReportTask(this, getApplicationContext(), action, false, false).run();
	}

	void updateConnState(int state, String action) {
		reportState(state, action);
	}

	void onConnectionFailed(int code) {
		Logger.logInfo(TAG, "connection failed: " + code);
		connState = 0;
		retryCount++;
	}

	void setRetryCount(int n) {
		retryCount = n;
	}

	void scheduleReconnect(long delayMs) {
		handler.removeCallbacks(session);
		handler.postDelayed(session, delayMs);
	}

	void reconnect() {
		scheduleReconnect(RETRY_MS);
	}

	void reconnectLight() {
		scheduleReconnect(0L);
	}

	// The server list is the configured pushHost:pushPort.
	void fetchServerList() {
	}

	// The protocol has no heartbeat and no command queue to serve.
	void scheduleKeepAlive() {
	}

	void processCommands() {
	}

	void scheduleDelayedAction(long delayMs) {
	}

	/**
	 * In this stub a received packet is only logged as hex, and nothing parses it or passes it on,
	 * unlike the push SDK's service, which delivers the messages it receives to the app.
	 */
	void handleRecv(int length) {
		Logger.logInfo(TAG, "received " + dumpBuffer(recvBuffer, length));
	}

	static boolean isSupported() {
		return true;
	}

	static boolean a() {
		return false;
	}

	static boolean loadFromFile(Context context) {
		registrationId = PrefsStore.getLong(context, "registration_id");
		return registrationId != 0;
	}

	static String dumpBuffer(byte[] buf, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length && i < buf.length; i++)
			sb.append(String.format("%02x", buf[i]));
		return sb.toString();
	}

	// 1004/1005: push on or off.
	void setPushEnabled(boolean enabled) {
		isPushEnabled = enabled;
	}

	// 1008: whether the request is still waiting for its answer.
	boolean isTagAliasPending(int requestCode) {
		return ServiceInterface.getTagAliasRecord(requestCode) != null;
	}
}
