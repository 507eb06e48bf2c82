// Stand-in for the push SDK's data.d: a message carried in an intent.
package cn.jpush.android.data;

import java.io.Serializable;

public class d implements Serializable {
	public String c;

	public boolean a() {
		return this instanceof l;
	}
}
