/*
 * Splash screen built on the QuickSdk splash base class: it draws on a white background, and when
 * it stops it opens Splash and closes itself.
 */
package org.cocos2dx.happygame.jorgame;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

	@Override
	public void onSplashStop() {
		// 启动splash页面
		startActivity(new Intent(SplashActivity.this, Splash.class));
		finish();
	}

	@Override
	public int getBackgroundColor() {

		return Color.WHITE;
	}

}
