/*
 * Lets the user through to DownFileActivity only after Util.versionMap holds an apkversion entry
 * and PermisionUtils.isopenphonestate returns 1. onCreate warns about mobile or missing networks,
 * starts UThread, then calls getPt. UThread owns the Handler. Message 0 makes it sleep and call
 * getPt again. Message 1 opens the download screen, or shows a dialog whose button re-requests
 * permission and resends message 1.
 */
package org.cocos2dx.happygame.jorgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.lmyx.lhws.R;

import org.cocos2dx.happygame.jorgame.util.Util;

public class AssertionNet extends Activity {
	
	/**
	 * Set only on UThread after its Looper is prepared, so it is null for a short time after
	 * onCreate starts the thread; getPt and sendMess read it from other threads.
	 */
	private Handler handler;
	private TextView text;
	
	private Toast toast = null;
	private boolean CTAG = true;
	
	private int count  = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ContextUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		
		PermisionUtils.verifyStoragePermissions(this);
		
		setContentView(R.layout.assertion_net);
		
		text = findViewById(R.id.utext);
		
		
		// phoneNetType returns UN_CON both for no active network and for types other than wifi or
		// mobile; both dialogs only inform, as their buttons do nothing but close.
		if (ContextUtil.phoneNetType() == ContextUtil.CON_3G) {
			AlertDialog.Builder builder = Util.createAlertDialog(AssertionNet.this, "温馨提示",
					"当前网络为移动网络，建议使用wifi进行游戏\n请注意您的流量...", false, "");
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}else if(ContextUtil.phoneNetType() == ContextUtil.UN_CON){
			AlertDialog.Builder builder = Util.createAlertDialog(AssertionNet.this, "温馨提示",
					"您的手机未连接网络或网络异常;请检查后再进行游戏...", false, "");
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}
		
        // Started before getPt so the null-handler retry in getPt has a thread to wait for; getPt
        // and its waits run off the main thread.
        new UThread().start();
		text.setText("正在加载网络资源，请稍后...");
		new UAsyncTask().execute();
		
		Log.v("info", "AssertionNet activity onCreate method is end...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.getLooper().quit();
		}
	}	
	
	public class UAsyncTask extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			 getPt();
			return null;
		}
	}
	
	
	public class UThread extends Thread{
		public void run() {
			// Looper.prepare must come before the Handler is built, since a Handler made without a
			// Looper binds to the current thread's one; Looper.loop then blocks here dispatching
			// messages, so the sleeps below pause only this thread.
			Looper.prepare();
			handler = new Handler() {
	        	@Override
	        	public void handleMessage(Message msg) {
	        		if(msg.what == 1){
	        			Log.v("info", "activity start other activity!!!!");
	        			if(PermisionUtils.isopenphonestate(AssertionNet.this)==1){
	        				Intent i = new Intent(AssertionNet.this,DownFileActivity.class);
	        				startActivity(i);
	        				AssertionNet.this.finish();
	        			}else{
	        				AlertDialog.Builder builder = Util.createAlertDialog(AssertionNet.this, "温馨提示",
	        						"权限获取失败或超时,请重新获取", false, "");
	        				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        					@Override
	        					public void onClick(DialogInterface dialog, int which) {
	        						dialog.dismiss();
	        						AssertionNet.this.requestpermision();					
	        					}
	        				});
	        				builder.create().show();
	        			}
	        			
	        		}else if(msg.what == 0){
	        			Log.v("info" ,"========== connet net count = " +count);
	        			try {
	    					// Spaces version-fetch retries three seconds apart; the cycle repeats
	    					// until apkversion appears.
	    					Thread.sleep(3000);
	    				} catch (InterruptedException e) {
	    					e.printStackTrace();
	    				}
	    				getPt();
	        		}else{
	        			AssertionNet.this.getPt();
	        		}
	        	}
	        };             
	        Looper.loop();
		}
	}

		private void goon(){
			Intent i = new Intent(AssertionNet.this,DownFileActivity.class);
			startActivity(i);
			AssertionNet.this.finish();
		}
		
	@Override
	protected void onStart() {
		Log.v("AssertionNet Activity", "AssertionNet Activity onStart() method");
		super.onStart();
	}
	
	/**
	 * Re-requests storage permissions only when the phone-state check returns 0, sleeps five
	 * seconds, then sends message 1 whatever the outcome.
	 */
	public void requestpermision(){
		if(PermisionUtils.isopenphonestate(this)==0){
			PermisionUtils.verifyStoragePermissions(this);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		handler.sendEmptyMessage(1);	
	}
	
	/**
	 * Calls Util.getversion on every pass, then sends 0 while apkversion is absent, or 1, after an
	 * extra five-second sleep if the phone-state check returns 0; from onCreate these sleeps run
	 * on an AsyncTask thread.
	 */
	public void getPt(){
		Log.v("info","----------------getpt()-----------------");
		Util.getversion();
		if(handler==null){
			// wait for UThread to create the handler, then retry
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getPt();
			return;
		}	
		if (Util.versionMap.get("apkversion") == null) {
			 handler.sendEmptyMessage(0);	
		}else{
			if(PermisionUtils.isopenphonestate(this)==0){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(1);		
		}
	}
	
	/**
	 * Same 0/1 choice as getPt but without sleeping; handler must already be non-null.
	 */
	public void sendMess(){
		Message msg = Message.obtain();
		if (Util.versionMap.get("apkversion") == null) {
				msg.what=0;
		}else{	
			msg.what=1;
		} 
		Log.v("info", "======the handle is null ? " +(handler==null));
		handler.sendMessage(msg);
	}

}
