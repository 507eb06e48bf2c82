/* Stand-in for the TalkingData game analytics SDK: it only logs what it is given. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS
	}

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		Log.i("TalkingData", "setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		Log.i("TalkingData", "setAccountType " + accountId + " " + type);
	}

	public void setGameServer(String gameServer) {
		Log.i("TalkingData", "setGameServer " + accountId + " " + gameServer);
	}
}
