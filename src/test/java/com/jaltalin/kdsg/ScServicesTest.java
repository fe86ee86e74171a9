/*
 * Starts the game, then shapes Robolectric's shadow connectivity, telephony, display, power and
 * clipboard services and checks the strings and numbers that scCmwap and scpay return to the
 * native code. Each test changes one service and reads the answer right away, so each assert shows
 * how one input moves one result.
 */
package com.jaltalin.kdsg;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** What the game's native code asks of scCmwap and scpay once kdsg runs. */
@RunWith(RobolectricTestRunner.class)
public class ScServicesTest {

	@Test
	public void tellsDeviceAndNetwork() {
		kdsg game = KdsgTest.startGame();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		// Mobile is connected and Wi-Fi is down, and with no cmwap extra the answer is "0 0 0".
		assertEquals("0 0 0", scCmwap.isCMWAP());
		assertFalse(new scCmwap().checkWifi());
		shadowOf(mobile).setExtraInfo("cmwap");
		// With the cmwap extra the answer is flag 1 followed by a host and a port, separated by
		// spaces.
		assertEquals("1 10.0.0.172 80", scCmwap.isCMWAP());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		assertTrue(new scCmwap().checkWifi());

		assertEquals(Build.BRAND, scCmwap.getPhoneInfo());
		assertEquals(Build.MODEL, scpay.getDeviceModel());
		assertEquals(243, scCmwap.getAppPlatformType());
		assertEquals("", scCmwap.getMac()); // no busybox on this machine
		// The default device id gives 0, and an id made only of zeros gives 1.
		assertEquals(0, scCmwap.isEmulator());
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
		assertEquals(1, scCmwap.isEmulator());
		// Once READ_PHONE_STATE is refused, isEmulator falls back to 0 and getPhoneInfo to an
		// empty string.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
		assertEquals(0, scCmwap.isEmulator());
		assertEquals("", scCmwap.getPhoneInfo());
	}

	private static NetworkInfo network(int type, NetworkInfo.State state) {
		return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
	}

	@Test
	public void tagsScreenSizes() {
		kdsg game = KdsgTest.startGame();
		// Each case holds a width, a height and the expected tag; 1024x768 and 480x320 fall back
		// to the 800x480 tag.
		String[][] cases = {
				{"1280", "800", "KDSG_ANDR1280x800"}, {"1280", "720", "KDSG_ANDR1280x720"},
				{"960", "640", "KDSG_ANDR960x640"}, {"1024", "768", "KDSG_ANDR800x480"},
				{"960", "540", "KDSG_ANDR960x540"}, {"800", "480", "KDSG_ANDR800x480"}, {"480", "320", "KDSG_ANDR800x480"}};
		for (String[] c : cases) {
			screen(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
			// The size string is the assert message, so a failure names its case.
			assertEquals(c[0] + "x" + c[1], c[2] + "_XIAOMI", scCmwap.getAppName());
		}
		// A portrait-shaped 720x1280 display gives the fallback tag before the orientation is
		// changed.
		screen(720, 1280);
		assertEquals("KDSG_ANDR800x480_XIAOMI", scCmwap.getAppName());
		game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Once portrait is requested, the same display maps to the 1280x720 tag.
		assertEquals("KDSG_ANDR1280x720_XIAOMI", scCmwap.getAppName());
	}

	private static void screen(int width, int height) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(width);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
	}

	@Test
	public void servesTheGame() {
		kdsg game = KdsgTest.startGame();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// 0 releases the lock taken at start and 1 takes a new one, so the latest lock is the one
		// checked.
		scpay.setScreenUnlock(0);
		assertFalse(lock.isHeld());
		scpay.setScreenUnlock(1);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// The text is trimmed before it reaches the clipboard, and idling the looper lets the copy
		// run.
		scpay.setStringToClipboard("  code-123 ");
		ShadowLooper.idleMainLooper();
		ClipboardManager cbm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", cbm.getPrimaryClip().getItemAt(0).getText().toString());

		// Index 8 gives 1000, while 0, 9 and -1 all give 10.
		assertEquals(10, scpay.getMoneyByIndex(0));
		assertEquals(1000, scpay.getMoneyByIndex(8));
		assertEquals(10, scpay.getMoneyByIndex(9));
		assertEquals(10, scpay.getMoneyByIndex(-1));
		assertEquals("切换服务器", scpay.getUserCenterMenuMSG(2));
		// Index 7 gives a single space.
		assertEquals(" ", scpay.getUserCenterMenuMSG(7));

		scpay.scClickUserCenter(1);
		ShadowLooper.idleMainLooper();
		// Item 1 shows no toast, while item 9 shows the not-yet-open toast.
		assertNull(ShadowToast.getLatestToast());
		scpay.scClickUserCenter(9);
		ShadowLooper.idleMainLooper();
		assertEquals("功能暂未开放，尽请期待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guardsClicksForThreeSeconds() {
		// Zeroing the static time makes the first hit valid; an immediate second hit is refused,
		// and one 3001 ms later is allowed.
		scpay.lastClickTime = 0;
		assertTrue(scpay.isValidHits());
		assertFalse(scpay.isValidHits());
		scpay.lastClickTime = System.currentTimeMillis() - 3001;
		assertTrue(scpay.isValidHits());
	}
}
