/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** Shows a blank splash in the game's colour, then hands on to the game through onSplashStop. */
public abstract class QuickSdkSplashActivity extends Activity {

	public abstract void onSplashStop();

	public abstract int getBackgroundColor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundColor(getBackgroundColor());
		setContentView(view);
		view.post(new Runnable() {
			public void run() {
				onSplashStop();
			}
		});
	}
}
