/* Stand-in for the OpenInstall wake-up SDK: it logs what it is given and hands wake-up data on. */
package com.fm.openinstall.model;

public class AppData {
	private final String channel;
	private final String data;

	public AppData(String channel, String data) {
		this.channel = channel;
		this.data = data;
	}

	public String getChannel() {
		return channel;
	}

	public String getData() {
		return data;
	}

	/** The bound data as it came, a JSON text. */
	@Override
	public String toString() {
		return data;
	}
}
