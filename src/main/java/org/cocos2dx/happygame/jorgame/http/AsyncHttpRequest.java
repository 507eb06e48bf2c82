/*
 * Runs one request on the calling thread and hands the response, or the failure, to the response
 * handler; SyncHttpClient runs it directly (loopj's own request runner is not public).
 */
package org.cocos2dx.happygame.jorgame.http;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpRequest implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final ResponseHandlerInterface responseHandler;

	public AsyncHttpRequest(AbstractHttpClient client, HttpContext context,
			HttpUriRequest request, ResponseHandlerInterface responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	public void run() {
		responseHandler.sendStartMessage();
		try {
			responseHandler.sendResponseMessage(client.execute(request, context));
		} catch (IOException e) {
			responseHandler.sendFailureMessage(0, null, null, e);
		}
		responseHandler.sendFinishMessage();
	}
}
