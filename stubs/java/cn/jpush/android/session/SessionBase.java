// Stand-in for the push SDK's SessionBase: a report session for one action, run in place.
package cn.jpush.android.session;

import android.content.Context;

import org.json.JSONArray;

public abstract class SessionBase implements Runnable {
	protected final String action;

	protected SessionBase(Context context, String action, boolean canWaitReport, boolean clearDeliveredList) {
		this.action = action;
	}

	public abstract void execute();

	@Override
	public void run() {
		execute();
	}

	// Nothing here collects tags, payloads or aliases: the session has none to give.
	protected JSONArray getTagData() {
		return null;
	}

	protected JSONArray getPayloadData() {
		return null;
	}

	protected String getAliasData() {
		return null;
	}

	protected void finish() {
	}
}
