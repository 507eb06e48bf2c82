// Stand-in for the push SDK's data.a: a push message taken from a broadcast.
package cn.jpush.android.data;

public class a {
	public String appKey, title, message, messageId;
	public boolean e;
	public boolean h_2;
}
