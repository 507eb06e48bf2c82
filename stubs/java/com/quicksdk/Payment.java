/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** No billing here: every order is answered unpaid through the PayNotifier. */
public class Payment {
	private static final Payment instance = new Payment();

	public static Payment getInstance() {
		return instance;
	}

	public void pay(Activity activity, OrderInfo order, GameRoleInfo roleInfo) {
		Log.i("QuickSDK", "pay " + order + " " + roleInfo);
		if (QuickSDK.getInstance().payNotifier != null) {
			QuickSDK.getInstance().payNotifier.onFailed("", "unpaid", order.getExtrasParams());
		}
	}
}
