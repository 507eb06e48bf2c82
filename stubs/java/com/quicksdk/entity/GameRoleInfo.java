/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk.entity;

import java.util.TreeMap;

/** Keeps each role field under its setter's name, so what the game reports can be logged whole. */
public class GameRoleInfo {
	private final TreeMap<String, String> fields = new TreeMap<String, String>();

	private void set(String name, String value) {
		fields.put(name, value);
	}

	public void setServerID(String v) { set("serverID", v); }
	public void setServerName(String v) { set("serverName", v); }
	public void setGameRoleName(String v) { set("gameRoleName", v); }
	public void setGameRoleID(String v) { set("gameRoleID", v); }
	public void setGameUserLevel(String v) { set("gameUserLevel", v); }
	public void setVipLevel(String v) { set("vipLevel", v); }
	public void setGameBalance(String v) { set("gameBalance", v); }
	public void setPartyName(String v) { set("partyName", v); }
	public void setRoleCreateTime(String v) { set("roleCreateTime", v); }
	public void setPartyId(String v) { set("partyId", v); }
	public void setGameRoleGender(String v) { set("gameRoleGender", v); }
	public void setGameRolePower(String v) { set("gameRolePower", v); }
	public void setPartyRoleId(String v) { set("partyRoleId", v); }
	public void setPartyRoleName(String v) { set("partyRoleName", v); }
	public void setProfessionId(String v) { set("professionId", v); }
	public void setProfession(String v) { set("profession", v); }
	public void setFriendlist(String v) { set("friendlist", v); }

	@Override
	public String toString() {
		return "GameRoleInfo" + fields;
	}
}
