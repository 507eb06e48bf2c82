/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/** Sign-in answers one local user with a fresh token; logout is reported to the LogoutNotifier. */
public class User {
	private static final User instance = new User();

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		UserInfo user = new UserInfo("10001", "player10001", UUID.randomUUID().toString().replace("-", ""));
		Log.i("QuickSDK", "login " + user.getUID());
		if (QuickSDK.getInstance().loginNotifier != null) {
			QuickSDK.getInstance().loginNotifier.onSuccess(user);
		}
	}

	public void logout(Activity activity) {
		Log.i("QuickSDK", "logout");
		if (QuickSDK.getInstance().logoutNotifier != null) {
			QuickSDK.getInstance().logoutNotifier.onSuccess();
		}
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
		Log.i("QuickSDK", "setGameRoleInfo " + roleInfo + " create=" + isCreateRole);
	}
}
