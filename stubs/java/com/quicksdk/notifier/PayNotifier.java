/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String qkOrderID, String cpOrderID, String extraParam);
	void onFailed(String qkOrderID, String message, String extraParam);
	void onCancel(String qkOrderID);
}
