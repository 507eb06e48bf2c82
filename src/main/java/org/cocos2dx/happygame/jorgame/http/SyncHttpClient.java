/*
 * Runs HTTP requests on the calling thread by reusing the asynchronous client's request machinery.
 * sendRequest switches the response handler to synchronous mode and executes the request inline,
 * so every callback fires before the call returns.
 */
package org.cocos2dx.happygame.jorgame.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 同步HTTP客户端
 * 
 */
public class SyncHttpClient extends AsyncHttpClient {

	/**
	 * Uses plain ports 80 and 443, with the no-response workaround turned off.
	 */
	public SyncHttpClient() {
		super(false, 80, 443);
	}

	public SyncHttpClient(int httpPort) {
		super(false, httpPort, 443);
	}

	public SyncHttpClient(int httpPort, int httpsPort) {
		super(false, httpPort, httpsPort);
	}

	public SyncHttpClient(boolean fixNoHttpResponseException, int httpPort,
			int httpsPort) {
		super(fixNoHttpResponseException, httpPort, httpsPort);
	}

	public SyncHttpClient(SchemeRegistry schemeRegistry) {
		super(schemeRegistry);
	}

	protected RequestHandle sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		if (contentType != null) {
			uriRequest.addHeader("Content-Type", contentType);
		}

		// Synchronous mode is set before run so the handler delivers its results on this thread.
		// The returned handle wraps no request, so it cannot cancel anything.
		responseHandler.setUseSynchronousMode(true);
		new AsyncHttpRequest(client, httpContext, uriRequest, responseHandler)
				.run();

		return new RequestHandle(null);
	}
}
