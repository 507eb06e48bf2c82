/*
 * Starts VspkLegend before each test, then sends named calls through VspkInterfaces.call,
 * optionally with a string map, and waits on the log for the game's callJni answer or for the SDK
 * and analytics lines. Log lines are cleared after launch and between steps so an earlier answer
 * cannot satisfy a later wait. Tests that need the network write one file into a fresh folder and
 * serve it with PlatformServer on AppHost.PORT; the field keeps that server so stopServer can stop
 * it.
 */
package org.cocos2dx.happygame.jorgame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.cocos2dx.happygame.jorgame.AppHost;
import org.cocos2dx.happygame.jorgame.VspkLegend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The native game calls VspkInterfaces.call(name[, map]) with VspkLegend running; answers come back through callJni. */
@RunWith(RobolectricTestRunner.class)
public class VspkInterfacesTest {
	/**
	 * A one-server list; the server call must pass this array on unchanged as server_list_data.
	 */
	private static final String LIST = "[{\"id\":1,\"name\":\"server 1\",\"host\":\"127.0.0.1\",\"port\":7001}]";
	private VspkLegend game;
	private PlatformServer server;

	@Before
	public void startGame() {
		AppHost.reset();
		AppHost.grantPermissions();
		game = Robolectric.buildActivity(VspkLegend.class).setup().get();
		assertTrue("SDK init reported", VspkInterfaces.isSdkInit); // else login() waits for ever on the UI thread
		// Launch already logs a sign-in, so clearing here keeps it from answering the tests'
		// waits.
		ShadowLog.clear();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<>();
		// Takes alternating keys and values; an odd count fails with an index out of bounds on the
		// last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static void await(String tag, String text) {
		AppHost.idleUntil(() -> AppHost.logged(tag, text), 30000);
	}

	/** A platform server whose folder holds the one file given. */
	private void serve(String name, String body) throws Exception {
		File dir = Files.createTempDirectory("platform").toFile();
		Files.write(new File(dir, name).toPath(), body.getBytes("UTF-8"));
		// Stored so stopServer can stop it when the test ends.
		server = new PlatformServer(dir, AppHost.PORT).start();
	}

	@Test
	public void ptHandsThePlatformInfoToTheGameAtOnce() {
		Util.ptmap.put("apkversion", "1.1.0");
		VspkInterfaces.call("pt");
		// No wait: the answer is expected to be logged before call returns.
		assertTrue(AppHost.logged("game", "callJni 1 {apkversion=1.1.0}"));
	}

	@Test
	public void getMensFreeReportsTheFreeMemory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 123456789L;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(info);
		VspkInterfaces.call("getMensFree");
		await("game", "callJni 99 {freeMems=123456789}");
	}

	@Test
	public void loginBeforeSdkInitLeavesTheCallerFreeThenSignsIn() {
		// Forces the uninitialised state; the thread below sets the flag back after about 2000 ms.
		VspkInterfaces.isSdkInit = false;
		new Thread(() -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
			VspkInterfaces.isSdkInit = true; // init ends later
		}).start();
		long start = System.currentTimeMillis();
		VspkInterfaces.login(); // on the UI thread, as call() runs it
		// login must return well before init ends, showing it does not hold up the caller.
		assertTrue(System.currentTimeMillis() - start < 1000);
		await("game", "callJni 200 {data_userid=10001");
	}

	@Test
	public void loginSignsInAndReloginSignsOutThenInAgain() {
		VspkInterfaces.call("login");
		await("game", "callJni 200 {data_userid=10001");
		ShadowLog.clear();
		VspkInterfaces.call("relogin");
		// relogin first reports a sign-out with uid 1, then a fresh sign-in.
		await("game", "callJni 201 {uid=1}");
		await("game", "callJni 200 {data_userid=10001");
	}

	@Test
	public void serverListOverHttp() throws Exception {
		serve("serverlist.json", "{\"status\":1,\"msg\":\"ok\",\"data\":" + LIST + "}");
		VspkInterfaces.call("server", map("time", "1"));
		// With status 1, the data array reaches the game as code 3.
		await("game", "callJni 3 {server_list_data=" + LIST + "}");
		server.stop();

		ShadowLog.clear();
		serve("serverlist.json", "{\"status\":0,\"msg\":\"busy\"}");
		VspkInterfaces.call("server");
		// With status 0 there is no list, and the player is signed in again instead.
		await("game", "callJni 200 {data_userid=10001"); // signed in again
		server.stop();

		ShadowLog.clear();
		serve("serverlist.json", "{\"status\":1,\"msg\":"); // cut short: no JSON
		VspkInterfaces.call("server");
		await("game", "callJni 0 {5=");
		server.stop();

		ShadowLog.clear();
		// Null so stopServer skips it; the call now gets no answer from any server and must report
		// code 0, as a broken reply does.
		server = null; // no server
		VspkInterfaces.call("server");
		await("game", "callJni 0 {5=");
		// The failing request must not have produced a server list.
		assertFalse(AppHost.logged("game", "callJni 3"));
	}

	@Test
	public void serverListFromThePtmapUrlWhenTheVersionsMatch() throws Exception {
		// The folder holds only other.json, so a list with id 9 can only come from the ptmap URL.
		serve("other.json", "{\"status\":1,\"data\":[{\"id\":9}]}");
		Util.ptmap.put("android_spversion", "1.1.0");
		Util.ptmap.put("spserverlisturl", "http://127.0.0.1:" + AppHost.PORT + "/other.json");
		VspkInterfaces.call("server", map("time", "1"));
		await("game", "callJni 3 {server_list_data=[{\"id\":9}]}");
	}

	@Test
	public void payOrdersFromTheSdkWhichAnswersUnpaid() {
		HashMap<String, String> order = map("money", "30", "server_num", "3", "servername", "s3", "gamerolename",
				"hero", "level", "40", "viplevel", "2", "gameroleid", "r7", "yb", "50", "orderid", "o1");
		VspkInterfaces.call("pay", order);
		// money 30 gives goodsID 102, count 3000 and amount 30.0; the order id o1 is logged as the
		// user field.
		await("QuickSDK", "goodsID=102, count=3000, amount=30.0");
		assertTrue(AppHost.logged("QuickSDK", "\"user\":\"o1\""));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		order.put("money", "7");
		VspkInterfaces.call("pay", order);
		// money 7 gives count 700, with a goods name and an empty goodsID.
		await("QuickSDK", "goodsName=700元宝, goodsID=, count=700, amount=7.0");
	}

	@Test
	public void roleEntergameAndCreateroleReportTheRoleToTheSdk() {
		HashMap<String, String> role = map("gameroleid", "r7", "gamerolename", "hero", "server_num", "3",
				"servername", "s3", "viplevel", "2", "yb", "50", "level", "5");
		VspkInterfaces.call("role_entergame", role);
		await("QuickSDK", "gameRoleID=r7");
		assertTrue(AppHost.logged("QuickSDK", "gameUserLevel=5"));
		assertTrue(AppHost.logged("QuickSDK", "serverName=s3"));

		ShadowLog.clear();
		role.put("gameroleid", "r8");
		// The same role data with a new id, now reported as a newly created role.
		VspkInterfaces.call("createrole", role);
		await("QuickSDK", "gameRoleID=r8");
		assertTrue(AppHost.logged("QuickSDK", "create=true"));
	}

	@Test
	public void entergameAndPaymoneyGoToAnalytics() {
		VspkInterfaces.call("entergame", map("gameuser", "u1", "servername", "s1"));
		await("TalkingData", "setGameServer u1 s1");
		VspkInterfaces.call("paymoney", map("money", "100"));
		await("TalkingData", "_10001 烈火战神100元宝 10.0 CNY 100.0 支付宝");
		assertTrue(AppHost.logged("TalkingData", "onChargeSuccess"));
	}

	@Test
	public void checkupdateThenCheckupdateresultTellsTheGameOfANewVersion() throws Exception {
		server = AppHost.server("{\"clientVersion\":\"2.0.0\",\"apkurl\":\"\",\"libVersion\":\"1\",\"libUrl\":\"\"}");
		VspkInterfaces.call("checkupdate");
		// checkupdateresult reads what checkupdate stored, so the test waits for the
		// conf_cocos2d_update entry before calling it.
		AppHost.idleUntil(() -> Util.ptmap.containsKey("conf_cocos2d_update"), 30000);
		VspkInterfaces.call("checkupdateresult");
		await("game", "callJni 1 {");
		// The announced clientVersion 2.0.0 is passed on with the update flag set.
		assertTrue(AppHost.logged("game", "conf_cocos2d_update=true"));
		assertTrue(AppHost.logged("game", "conf_cocos2d_version=2.0.0"));
	}

	@Test
	public void centerTellsThereIsNoUserCentre() {
		VspkInterfaces.call("center");
		AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("亲,该平台暂无用户中心，请点击悬浮窗", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitFinishesTheGameAndEndsTheProcess() {
		assertTrue(AppHost.exits(() -> {
			VspkInterfaces.call("exit");
			// Runs the work that exit posts to the main looper, so the finish and the process end
			// happen inside exits.
			shadowOf(game.getMainLooper()).idle();
		}));
		assertTrue(game.isFinishing());
	}
}
