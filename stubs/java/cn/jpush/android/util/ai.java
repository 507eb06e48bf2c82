// Stand-in for the push SDK's util.ai: the empty-string check.
package cn.jpush.android.util;

public final class ai {
	public static boolean a(String s) {
		return StringUtils.isEmpty(s);
	}
}
