/* Stand-in for the OpenInstall wake-up SDK: it logs what it is given and hands wake-up data on. */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
	public abstract void onWakeUp(AppData appData);
}
