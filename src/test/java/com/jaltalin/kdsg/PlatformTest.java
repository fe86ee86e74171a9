/*
 * Calls scpay, SCHttp and the platform SDK classes as the game's native code does, then checks the
 * log lines, dialogs, toasts and answers they produce. Sign-in, billing, exit and statistics go
 * through SDK classes that log each call. The HTTP tests reach a local TransferServer through the
 * standard https.proxyHost and https.proxyPort properties, which stopServer clears after each test
 * so they can't leak into the next.
 */
package com.jaltalin.kdsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Process;

import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import transfer.TransferServer;

/** The platform's services and the HTTP calls, as the game's native code makes them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

	/**
	 * Set by startServer and null otherwise; a test may close it early to make the server
	 * unreachable.
	 */
	private ServerSocket server;

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.close();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void signsInAndOut() throws Exception {
		KdsgTest.startGame();
		// Sign-in answers code 0 with a new account at once; idling the main looper lets the
		// result run.
		scpay.scPayLogin("", "", 0);
		ShadowLooper.idleMainLooper();
		assertTrue(KdsgTest.logged("game", "_android username="));
		assertTrue(KdsgTest.logged("game", " type=243"));
		scpay.logout();
		// After sign-out the game is told an empty user with type -999.
		assertTrue(KdsgTest.logged("game", "EnterGame uid=  username=  type=-999"));
		assertEquals("0 0 0 243", scpay.scIsLogin());

		// The listener is private, so it is read by reflection and fed a failed sign-in code.
		Field listener = scpay.class.getDeclaredField("onLoginListerner");
		listener.setAccessible(true);
		((OnLoginProcessListener) listener.get(null)).finishLoginProcess(-102, null);
		ShadowLooper.idleMainLooper();
		assertEquals("登录失败请重新登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paysInCents() throws Exception {
		KdsgTest.startGame();
		JSONObject order = new JSONObject();
		for (String field : new String[] {"userId", "userName", "serverName", "itemName", "itemDes", "VIP", "userRealMoney"})
			order.put(field, "x");
		order.put("gameID", "7").put("serverId", "3").put("accountId", "42").put("giftId", "9");
		scpay.gwPay(order.toString(), 600);
		ShadowLooper.idleMainLooper();
		assertFalse(KdsgTest.logged("MiCommplatform", "miUniPay")); // no userLevel: nothing is sent
		scpay.gwPay(order.put("userLevel", "12").toString(), 600);
		ShadowLooper.idleMainLooper();
		// The order id joins gameID, serverId, accountId, android, giftId and userLevel with
		// underscores, 7_3_42_android_9_12_, then adds a further part.
		assertTrue(KdsgTest.logged("MiCommplatform", "cpOrderId=7_3_42_android_9_12_"));
		// The amount 600 is passed on unchanged.
		assertTrue(KdsgTest.logged("MiCommplatform", "cpUserInfo=7_3_42_android_9_12 amount=600 unpaid"));
	}

	@Test
	public void leavesTheGame() {
		kdsg game = KdsgTest.startGame();
		scpay.offlinePramptDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		assertEquals("继续游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative button dismisses the dialog and the game goes on.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());

		scpay.offlinePramptDialog();
		// A message set while the dialog is open replaces its text once the looper runs.
		scpay.setOfflinePromptMSG("还有任务未完成");
		ShadowLooper.idleMainLooper();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还有任务未完成", shadowOf(dialog).getMessage().toString());
		assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
		// Leaving finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void keepsStatistics() {
		KdsgTest.startGame();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// init prints its result to standard output, so the stream is swapped and put back in
		// finally even if init throws.
		System.setOut(new PrintStream(printed));
		try {
			scpay.initStatistics("1001", "key", "243", "", "");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("scsts init success"));
		scpay.scStatistics("Login", "{\"lv\":3}", 0);
		assertTrue(KdsgTest.logged("SCStatistics", "submit Login {\"lv\":3}"));
		// Data that is not valid JSON ends in a JSONException logged under scpay.TAG.
		scpay.scSDKStatistics("Login", "{serverId", 0);
		assertTrue(KdsgTest.logged(scpay.TAG, "JSONException"));
	}

	/** The transfer server stand-in, reached through the proxy settings. */
	private void startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		server = TransferServer.start(0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
	}

	@Test
	public void checksAccountBinding() throws Exception {
		startServer();
		// A password holding & and = still comes back as "0".
		assertEquals("0", scpay.scCheckBindAccount("玩家一", "p&ss=word", "10086"));
		assertEquals("账号或密码不能为空", scpay.scCheckBindAccount("玩家一", "", "10086"));
		// With the server closed, the call gives its failure text.
		server.close();
		server = null;
		assertEquals("数据异常", scpay.scCheckBindAccount("玩家一", "secret", "10086"));
	}

	/** Records what SCHttp hands on. */
	private static class Answer implements SCHttpDelegate {
		int code;
		String body;
		Exception error;

		/**
		 * Reads the whole body as UTF-8; a read error is kept in error.
		 */
		public void Success(int code, InputStream is) {
			this.code = code;
			try {
				body = new String(is.readAllBytes(), "utf-8");
			} catch (Exception e) {
				error = e;
			}
		}

		public void Error(Exception e) {
			error = e;
		}
	}

	@Test
	public void makesHttpCalls() throws Exception {
		startServer();
		// The host is reached through the HTTPS proxy settings, which point at the local server.
		String url = "https://transfer.example/api/transfer_account.php";
		Answer get = new Answer();
		SCHttp.sharedInstance().HttpGet(url, get);
		assertEquals(200, get.code);
		assertTrue(get.body.contains("\"code\":\"1\""));
		Answer post = new Answer();
		SCHttp.sharedInstance().HttpPost(url, "bind_account=a&passwd=b&account_id=c", post);
		assertEquals("{\"code\":\"0\",\"msg\":\"ok\"}", post.body);

		// Binding port 0 and then closing the socket leaves a port with nothing listening on it.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Answer failed = new Answer();
		// Plain http, so the https proxy settings don't apply and the connection is refused.
		SCHttp.sharedInstance().HttpGet("http://127.0.0.1:" + closed + "/", failed);
		assertNotNull(failed.error);
		// Error was called and Success was not, so body stays null.
		assertNull(failed.body);
	}
}
