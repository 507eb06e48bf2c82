/*
 * Static helpers that send GET and POST requests through one shared asynchronous client. The two
 * GET methods behave the same: each issues the request, then logs the full URL with its query
 * string as a warning.
 */
package org.cocos2dx.happygame.jorgame.util;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 发送HTTP
 * 
 */
public class DoHttp {

	private static AsyncHttpClient client = new AsyncHttpClient();

	static public void get(String path, RequestParams param,
			AsyncHttpResponseHandler handler) {
		client.get(path, param, handler);
		String query = AsyncHttpClient.getUrlWithQueryString(true, path, param);
		Log.w("cocos interop", query);
	}
	
	static public void getExget(String path, RequestParams param,
			AsyncHttpResponseHandler handler) {
		client.get(path, param, handler);
		String query = AsyncHttpClient.getUrlWithQueryString(true, path, param);
		Log.w("cocos interop", query);
	}

	static public void post(String path, RequestParams param,
			AsyncHttpResponseHandler handler) {
		// POST requests are not logged.
		client.post(path, param, handler);
	}
}
