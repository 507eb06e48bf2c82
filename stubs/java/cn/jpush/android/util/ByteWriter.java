// Stand-in for the push SDK's ByteWriter: integers as big-endian bytes.
package cn.jpush.android.util;

public final class ByteWriter {
	public static byte[] intToBytes(int value, int size) {
		byte[] b = new byte[size];
		for (int i = size - 1; i >= 0; i--, value >>>= 8)
			b[i] = (byte) value;
		return b;
	}
}
