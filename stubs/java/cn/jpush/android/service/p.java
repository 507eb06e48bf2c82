// Stand-in for the push SDK's service.p: package reports for the service; nothing says their content.
package cn.jpush.android.service;

final class p {
	static String a(String packageName) {
		return null;
	}

	static String b(String packageName) {
		return null;
	}
}
