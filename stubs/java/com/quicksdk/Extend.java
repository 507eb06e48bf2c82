/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk;

public class Extend {
	private static final Extend instance = new Extend();

	public static Extend getInstance() {
		return instance;
	}

	/** The stand-in is no real channel. */
	public int getChannelType() {
		return 0;
	}
}
