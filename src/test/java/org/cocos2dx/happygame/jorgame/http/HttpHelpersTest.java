/*
 * Runs the app's HTTP helpers against a loopback server started before each test and stopped after
 * it. The server answers every request with a 200 whose body is the method, the query, and a
 * newline followed by the request body, so each expected string spells out what the helper sent.
 * Answer collects the status and body of an asynchronous reply, and the tests poll it until it is
 * set.
 */
package org.cocos2dx.happygame.jorgame.http;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.cocos2dx.happygame.jorgame.AppHost;
import org.cocos2dx.happygame.jorgame.util.DoHttp;
import org.cocos2dx.happygame.jorgame.util.Util;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP helpers against a server that answers each request with its method, query and body. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
	private HttpServer echo;
	private String url;

	@Before
	public void startEcho() throws Exception {
		// Port 0 lets the system pick a free port, which the url line reads back.
		echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// getQuery() is null when the URI has no query, which a POST shows as "null".
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + "\n"
					+ new String(body, "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		echo.start();
		url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
	}

	@After
	public void stopEcho() {
		echo.stop(0);
	}

	static class Answer extends AsyncHttpResponseHandler {
		/**
		 * volatile because onSuccess may write it on another thread while the test polls it.
		 */
		volatile String text;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			// Example: a GET of url with spid=demo yields "200 GET spid=demo\n".
			text = statusCode + " " + new String(body);
		}
	}

	private static RequestParams params() {
		RequestParams params = new RequestParams();
		params.put("spid", "demo");
		return params;
	}

	@Test
	public void doHttpGetsAndPosts() {
		Answer got = new Answer();
		DoHttp.get(url, params(), got);
		AppHost.idleUntil(() -> got.text != null, 20000);
		assertEquals("200 GET spid=demo\n", got.text);

		Answer posted = new Answer();
		DoHttp.post(url, params(), posted);
		AppHost.idleUntil(() -> posted.text != null, 20000);
		// POST sends the params in the body, not the query, so the query reads null and spid=demo
		// follows the newline.
		assertEquals("200 POST null\nspid=demo", posted.text);
	}

	@Test
	public void syncHttpClientAnswersBeforeItReturns() {
		Answer got = new Answer();
		new SyncHttpClient().get(url, params(), got);
		// No wait here: the synchronous client must have called onSuccess before get returns.
		assertEquals("200 GET spid=demo\n", got.text);
	}

	@Test
	public void utilGetContentReadsTheBodyLineByLine() throws Exception {
		assertEquals("GET a=1\n", Util.getContent(url + "?a=1"));
	}

	@Test
	public void aCookieSurvivesSerialisation() throws Exception {
		BasicClientCookie cookie = new BasicClientCookie("session", "abc");
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/game");
		cookie.setExpiryDate(new Date(2000000000000L));
		cookie.setVersion(1);
		cookie.setSecure(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(new SerializableCookie(cookie));
		Cookie back = ((SerializableCookie) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
				.readObject()).getCookie();
		// Every field set above must come back unchanged after a write and read through Java
		// serialisation.
		assertEquals("session=abc 127.0.0.1 /game " + new Date(2000000000000L) + " 1 true",
				back.getName() + "=" + back.getValue() + " " + back.getDomain() + " " + back.getPath() + " "
						+ back.getExpiryDate() + " " + back.getVersion() + " " + back.isSecure());
	}
}
