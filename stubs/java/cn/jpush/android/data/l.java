// Stand-in for the push SDK's data.l: a message that carries a downloaded file.
package cn.jpush.android.data;

public class l extends d {
	public String ah;
}
