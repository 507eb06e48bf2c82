// Stand-in for the push SDK's ResultCode: results handed to a TagAliasCallback.
package cn.jpush.android.api;

public final class ResultCode {
	public static final int TIMEOUT = 1;
}
