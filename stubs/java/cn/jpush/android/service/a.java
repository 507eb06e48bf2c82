// Stand-in for the push SDK's service.a: whether the network is up, as the receiver last saw it.
package cn.jpush.android.service;

final class a {
	static boolean b;
}
