/*
 * Splash screen that records the SPID, initialises Testin and the SDK interfaces, shows the logo
 * and registers a receiver for MESSAGE_RECEIVED_ACTION. After 2 s a worker thread fades the logo
 * through mHandler on the UI thread, then opens AssertionNet and finishes. The receiver is
 * unregistered in onDestroy, and isForeground follows onResume and onPause.
 */
package org.cocos2dx.happygame.jorgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.lmyx.lhws.R;
import com.testin.agent.TestinAgent;

import com.loopj.android.http.RequestParams;
import org.cocos2dx.happygame.jorgame.util.VspkInterfaces;

import sdkinfo.BaseSplash;
import sdkinfo.SDKInterfaces;

public class Splash extends BaseSplash {
	
	public static boolean isForeground = false;

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private final String tag = "splash";
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	private Handler mHandler;
	private int image_alpha = 255;
	private MessageReceiver mMessageReceiver;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "============ begin legend app ============");
		ContextUtil.getInstance().addActivity(this);
		String SPID = ContextUtil.getSPID();
		// Must be set before ptThread runs, because ptThread reads VspkInterfaces.SPID.
		VspkInterfaces.SPID = SPID;
		super.onCreate(savedInstanceState);
		Log.i("testin","init testin!!!");
		TestinAgent.init(this,getString(R.string.TestInAppKey),SPID);
		SDKInterfaces.InterfaceInit(this);

		setContentView(R.layout.activity_splash);

		// 初始化广播,所谓广播就是指服务器推送过来的消息，不需要像手机自带的应用程序通知推送，
		// 而是由客户端普通广播接收的消息 （此消息不能在通知栏中显示， 而只能在应用中接收）
		// 此功能对推送过来是消息进行内容处理时是有用的。
		registerMessageReceiver();

		Log.d("debug", "cpu numbers = " + ContextUtil.getNumCores());

		final ImageView imageView = findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.logo);
		imageView.setAlpha(image_alpha);
		// The Thread object is posted as a plain Runnable, so its body runs on the main thread; no
		// new thread is started here.
		new Handler().post(ptThread);
		// Created before the worker thread starts, so updateAlpha always finds it set. Because it
		// is built on the main thread, the alpha changes are applied there.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				imageView.setAlpha(image_alpha);
				imageView.invalidate();
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(SPLASH_DISPLAY_LENGHT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (isRunning) {
					try {
						Thread.sleep(15);
						updateAlpha();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The zero delay hands the activity switch to the main thread.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// jump asset net
						Intent mainIntent = new Intent(Splash.this,
								AssertionNet.class);
						Splash.this.startActivity(mainIntent);
						Splash.this.finish();
					}
				}, 0);
			}
		}).start();
	}

	public void updateAlpha() {
		// Steps down by 7 from 255: after 36 steps alpha is 3, and the 37th step clamps it to 0
		// and stops the loop, roughly 555 ms at 15 ms per step.
		if ((image_alpha - 7) >= 0) {
			image_alpha -= 7;
		} else {
			image_alpha = 0;
			isRunning = false;
		}
		mHandler.sendMessage(mHandler.obtainMessage());
	}

	/**
	 * Cleared only by updateAlpha when alpha reaches 0, which ends the fade loop.
	 */
	boolean isRunning = true;
	Thread ptThread = new Thread(new Runnable() {
		public void run() {
			RequestParams requestParams = new RequestParams();
			requestParams.put("spid", VspkInterfaces.SPID);
		}
	});

	@Override
	protected void onResume() {
		Splash.isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		Splash.isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerMessageReceiver call in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority only affects ordered broadcasts of this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with the custom action are handled; the message and extras strings are
			// read from their extras.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + message + "\n");
			}
		}
	}
}
