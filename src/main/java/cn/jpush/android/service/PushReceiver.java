/*
 * Dispatches incoming broadcasts by comparing the action with entries of the static z table, then
 * forwards each case to ServiceInterface, PushService, DownloadService and helper classes.
 * onReceive calls a_2.a on the application context first and stops if it returns false. Depending
 * on the action, a branch reports numeric status codes for a message id, starts or stops the
 * service, builds and shows a styled toast, re-broadcasts an opened notification to the host app,
 * or reacts to connectivity state. Static flags on PushService, DownloadService and a.b decide
 * which steps run, and a_3 is read when the network reports CONNECTED.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.a_2;
import cn.jpush.android.util.ae;
import cn.jpush.android.util.ag;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.StringUtils;

import java.io.File;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Action names and extra keys used by onReceive. The static block fills it once, so it is
	 * ready before the first broadcast arrives.
	 */
	private static final String[] z;

	/**
	 * Pending message that the CONNECTED branch passes to cn.jpush.android.api.m.b. This class
	 * only resets it to null at class load and then reads it.
	 */
	public static cn.jpush.android.data.d a_3;

	static {
		String[] decoded = new String[47];
		for (int index = 0; index < decoded.length; index++) {
			String encoded = "";
			char[] chars = encoded.toCharArray();
			int position = 0;
			// 用五位循环密钥逐字符异或解码，先检查长度，空串不处理
			while (position < chars.length) {
				int key;
				switch (position % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 126;
					break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			}
			// Interning makes equal decoded entries share one String instance.
			decoded[index] = new String(chars).intern();
		}
		z = decoded;
		a_3 = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The built string is discarded; only the Logger call has an effect, a pattern repeated
		// throughout this method.
		new StringBuilder(z[22]).append(action).toString();
		Logger.info();

		// This check runs before the null check on action, so a broadcast with no action still
		// reaches a_2.a.
		if (!a_2.a(context.getApplicationContext()))
			return;
		
		if (action == null) {
			return;
		}

		if (action.equals(z[30])) {
			ae.a(context);
			cn.jpush.android.util.k.d(context);
			if (PushService.a()) {
				
				ServiceInterface.c(context,500);
			} else {
				Logger.warn();
			}
		} else if (action.equals(z[33])) {
			// The package name is the intent's data string with the z[17] prefix removed; the
			// branch at z[18] strips it the same way.
			String packageName = intent.getDataString().replace(z[17], "");
			String messageId = cn.jpush.android.data.c.a(context, packageName);
			ServiceInterface.a(context, p.a(packageName));
			try {
				String str1 = "";
				if (!TextUtils.isEmpty(messageId)) {
					// The stored value yields up to three fields: message id, a second field
					// compared with z[23], and a sender. Missing fields keep their empty defaults,
					// and status 1002 is reported as soon as the id is known.
					String topic[] = messageId.split("");
					if (topic.length <= 0) {
						return;
					}
					messageId = topic[0];
					ServiceInterface.a(messageId, 1002, context);

					if (topic.length >= 2) {
						str1 = topic[1];
					}
					String from = "";
					if (topic.length >= 3) {
						from = topic[2];
					}
					Logger.verbose();
					// 1100 is reported only when the second field differs from z[23] and
					// cn.jpush.android.util.a.a returns false for this package.
					if (!str1.equals(z[23]) && !cn.jpush.android.util.a.a(context, packageName, str1)) {
						Logger.info();
						ServiceInterface.a(messageId, 1100, context);
					}
					// Uses the message id when the sender field is empty.
					cn.jpush.android.api.m.a(context, StringUtils.isEmpty(from) ? messageId : from);

				}

			} catch (Exception ex) {
				ex.getMessage();
				Logger.verbose();
				return;
			}
		} else if (action.equals(z[18])) {
			String code = intent.getDataString().replace(z[17], "");
			ServiceInterface.a(context, p.b(code));
		}
		else if (action.equals(z[19])) {
			if (PushService.q_2 && PushService.a()) {
				ServiceInterface.c(context);
			}	
		}
		else if (action.equals(z[28])) {
			cn.jpush.android.data.d baseMessage = (cn.jpush.android.data.d) intent.getSerializableExtra(z[35]);
        	// Only messages whose a() is true are cast to cn.jpush.android.data.l. Status 1015 is
        	// reported before opening the file at ah. FLAG_ACTIVITY_NEW_TASK is required because a
        	// receiver context is not an Activity.
        	if(baseMessage != null && baseMessage.a()) {
        		ServiceInterface.a(baseMessage.c , 1015,context);
	        	cn.jpush.android.data.l fileMessage = (cn.jpush.android.data.l)baseMessage;
	        	Intent it=new Intent();   
	        	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	it.setAction(z[0]);   
	        	it.setDataAndType(Uri.fromFile(new File(fileMessage.ah)), z[3]);
	        	context.startActivity(it);
        	}
        }
		else if (action.startsWith(z[40])) {
			
			// A missing type reads as 0, and only type 0 runs the two guards below.
			int type = intent.getIntExtra(z[37], 0);
			new StringBuilder(z[2]).append(type).toString();
			Logger.info();
			if(type == 0) {
				if(ServiceInterface.j(context)){
					Logger.warn();
					return;
				}
				
				if(!cn.jpush.android.util.a.o(context)) {
					Logger.warn();
					return;
				}
			}
			
			String appKey = intent.getStringExtra(z[46]);
			if(StringUtils.isEmpty(appKey))
				return;
			String title = intent.getStringExtra(z[20]);
			String message = intent.getStringExtra(z[34]);
			String messageId = intent.getStringExtra(z[32]);
			cn.jpush.android.data.a pushMessage = cn.jpush.android.data.p.a(context,appKey,title,message,messageId);
			// A null message ends handling before abortBroadcast, so lower-priority receivers
			// still get the broadcast.
			if(pushMessage == null) {
				Logger.error();
				return;
			}
			// When e is set, h_2 is marked and the message is passed back to p.a.
			if(pushMessage.e)  {
				pushMessage.h_2 = true;
				cn.jpush.android.data.p.a(context, pushMessage);
			}
			abortBroadcast();
		}
		else if (action.startsWith(z[36])) {
			
			// A true z[16] extra selects the hint toast; otherwise the notification-opened path
			// runs.
			if(intent.getBooleanExtra(z[16], false)) {
				
				String content = intent.getStringExtra(z[45]);
				int level = intent.getIntExtra(z[10], -1);
				// A missing level (-1) shows the content as is, with the title replacing it when
				// non-empty.
				if(level == -1) {
					String title = intent.getStringExtra(z[21]);
					Toast informHintToast = Toast.makeText(context, content,
								Toast.LENGTH_LONG);
					 
					View view = informHintToast.getView();
					if ((view instanceof LinearLayout)) {
						LinearLayout layout = (LinearLayout) view;
						View child = layout.getChildAt(0);
						if ((child instanceof TextView))
						{
							TextView textView = (TextView) child;
							if(!StringUtils.isEmpty(title))
								textView.setText(title);
							textView.setTextSize(13.0F); 
						}
					}
							
					informHintToast.show();
				}
				else {
					
					if(StringUtils.isEmpty(content))
						return;
					
					String content1 = z[26];
					String content2 = z[6];
					String content3 = z[1];
					String content4 = z[9];
					
					// Levels 1 and 2 swap content2 and content4; any other level keeps the
					// defaults.
					switch(level) {
				      case 1:{
				    	  content2 = z[7];
				    	  content3 = z[1];
				    	  content4 = z[15];
		    		  }
				      break;
				      case 2:{
				    	  content2 = z[38];
				    	  content3 = z[1];
				    	  content4 = z[25];
		    		  }
				      break;
				      default:
				        
		    		  break;
					}
					String text = content1 + content + content2 + content3 + content4 + z[5];
					SpannableStringBuilder ssb = new SpannableStringBuilder(text);
				
					// Example: content1 length 4 and content length 6 color 4..10. With content2
					// length 5 the second span runs 12..15, skipping content2's first two
					// characters. The third span covers content4 exactly.
					int i = content1.length();
					int j = content.length() + i;
					ssb.setSpan(new ForegroundColorSpan(0xFF3197FF), i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					i = j + 2;
					j = content2.length() + i - 2;
					ssb.setSpan(new ForegroundColorSpan(0xFF3197FF), i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					i = j + content3.length();
					j = content4.length() + i; 
					ssb.setSpan(new ForegroundColorSpan(0xFF3197FF), i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
					// The toast starts with plain content; the spanned text replaces it only when
					// the view is a LinearLayout whose first child is a TextView.
					Toast informHintToast = Toast.makeText(context, content,
									Toast.LENGTH_LONG );
				
					View view = informHintToast.getView();
					if ((view instanceof LinearLayout)) {
						LinearLayout layout = (LinearLayout) view;
						View child = layout.getChildAt(0);
						if ((child instanceof TextView)) {
							TextView textView = (TextView) child;
							textView.setText(ssb);
							textView.setTextSize(13.0F); 
						}
					}
					informHintToast.show();
				}
				
			}
			else {
				String messageId = intent.getStringExtra(z[31]);
				if(!StringUtils.isEmpty(messageId)) {
					String from = intent.getStringExtra(z[44]);
					new StringBuilder(z[27]).append(from).toString();
					Logger.info();
					// A null sender is not equal to "", so status 1000 is still reported.
					if(!"".equals(from)) {
						ServiceInterface.a(messageId, 1000,context);
					}
				}
				
				// When a receiver for z[43] is found, the extras are re-sent under a category that
				// defaults to the package name. The broadcast needs the permission category plus
				// z[24]; otherwise util.a.f runs.
				if(cn.jpush.android.util.a.a(context, z[43],true)) {
					Intent subIntent = new Intent(z[43]);
					subIntent.putExtras(intent.getExtras());
					String category = intent.getStringExtra(z[11]);
					if(StringUtils.isEmpty(category))
						category = context.getPackageName();
					subIntent.addCategory(category);
					new StringBuilder(z[13]).append(category).toString();
					Logger.warn();
					context.sendBroadcast(subIntent, category+z[24]);
				}
				else {					
					Logger.logDebug(z[42], z[12]);
					cn.jpush.android.util.a.f(context);
				}
			}
		} else if (action.equalsIgnoreCase(z[39])) {

			NetworkInfo info = intent.getParcelableExtra(z[8]);
			if (info == null) {
				return;
			}

			new StringBuilder(z[14]).append(info.toString()).toString();
			Logger.debug();
			// When the z[41] flag is true, the same steps as DISCONNECTED run and the state is not
			// examined.
			if(intent.getBooleanExtra(z[41], false)) {

				ag.b(context,
						ag.e(context) + 1);
				Logger.debug();
				a.b = false;
				ServiceInterface.b(context);
				return;
			}
			// CONNECTED sets a.b, resumes downloads when DownloadService.a() holds, and, if
			// PushService.r_2 is set, increments the ag.f counter before calling
			// ServiceInterface.c with 3000.
			if (NetworkInfo.State.CONNECTED == info.getState()) {

				ServiceInterface.f(context);
				Logger.debug();
				a.b = true;
				if(DownloadService.a()){
					DownloadService.a(context);
				}
				if(PushService.r_2) {
					ag.c(context, ag.f(context) + 1);
					ServiceInterface.c(context, 3000);
				}

				cn.jpush.android.data.d pendingMessage = a_3;
				if(pendingMessage != null) {
					cn.jpush.android.api.m.b(context, pendingMessage);
				}
			} else if (NetworkInfo.State.DISCONNECTED == info.getState()) {
				Logger.debug();
				a.b = false;
				ag.b(context, ag.e(context) + 1);
				ServiceInterface.b(context);
			} else {
				new StringBuilder(z[4]).append(info.getState()).append(z[29]).toString();
				Logger.debug();
			}
		}
	}
}
