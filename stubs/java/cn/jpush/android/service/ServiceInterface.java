// Stand-in for the push SDK's ServiceInterface: UDP report hosts (settings, this machine by default),
// pending tag/alias requests, and the receiver's calls into the service.
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.api.TagAliasRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceInterface {
	public static String udpHost = "127.0.0.1";
	public static int udpPort = 7000;
	public static String altUdpHost = "127.0.0.1";
	public static int altUdpPort = 7001;

	static final Map<Integer, TagAliasRecord> tagAliasRecords = new ConcurrentHashMap<>();

	public static TagAliasRecord getTagAliasRecord(int requestCode) {
		return tagAliasRecords.get(requestCode);
	}

	public static void removeTagAliasRecord(int requestCode) {
		tagAliasRecords.remove(requestCode);
	}

	// Nothing says what the calls below do, so they do nothing and let the receiver go on.
	public static void a(String messageId, int code, Context context) {
	}

	public static void a(Context context, String report) {
	}

	public static void b(Context context) {
	}

	public static void c(Context context) {
	}

	public static void c(Context context, int delayMs) {
	}

	public static void f(Context context) {
	}

	public static boolean j(Context context) {
		return false;
	}
}
