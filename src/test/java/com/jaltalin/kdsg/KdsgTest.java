/*
 * Starts kdsg through Robolectric's activity controller and checks what a start leaves behind: the
 * GL view, the engine's log lines, a held wake lock, one shortcut broadcast and the installation
 * id. startGame is shared with the other test classes. The permission tests build kdsg with a
 * permission missing and answer its request through answer, which checks the names asked and feeds
 * back the results.
 */
package com.jaltalin.kdsg;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** kdsg started as Android starts it. The start of the game: startsGame. */
@RunWith(RobolectricTestRunner.class)
public class KdsgTest {

	/** The host's part: the player grants both permissions, Android launches kdsg. */
	static kdsg startGame() {
		scpay.setScreenUnlock(0); // a lock held by an earlier test's game
		// Clears the static dialog that an earlier start may have left.
		scpay.dialog = null;
		// With both granted, DynamicPermissionEmitter answers at once and no request screen is
		// started.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
		// setup runs create, start and resume, so the game is fully up on return.
		return Robolectric.buildActivity(kdsg.class).setup().get();
	}

	static boolean logged(String tag, String text) {
		// True if any message logged under the tag contains the text.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startsGame() {
		Application app = RuntimeEnvironment.getApplication();
		kdsg game = startGame();
		assertTrue(game.findViewById(R.id.game_gl_surfaceview).getKeepScreenOn());
		assertNotNull(game.findViewById(R.id.textField));
		assertTrue(logged("cocos2d-x", "setPackageName com.jaltalin.kdsg"));
		assertTrue(logged("Sanguo", "initSDK"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Exactly one broadcast is sent, the launcher shortcut.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
		String udid = scCmwap.getOpenUDID();
		// OpenUDID_manager writes 8 random bytes as two hex digits each: 8 x 2 = 16 characters.
		assertEquals(16, udid.length());

		startGame(); // a second start: no second shortcut, the same id
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(udid, scCmwap.getOpenUDID());
	}

	/** Answers the permission request that kdsg started, as the player would. */
	private static void answer(kdsg game, String[] names, int... results) {
		// Robolectric records the permission request as a started activity whose intent carries
		// the names asked.
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertArrayEquals(names, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
		// Sends back the names and results in the extras a permission screen would return.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
	}

	@Test
	public void refusesToStartWithoutPermissions() throws Exception {
		// The id is static and may hold a value from an earlier game; clearing it shows that a
		// refused start syncs none.
		Field udid = OpenUDID_manager.class.getDeclaredField("openUDID");
		udid.setAccessible(true);
		udid.set(null, null);
		ActivityController<kdsg> controller = Robolectric.buildActivity(kdsg.class).setup();
		kdsg game = controller.get();
		answer(game, new String[] {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE},
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏需要电话权限跟写入SDK权限！", shadowOf(dialog).getMessage().toString());
		// No GL view is built while a permission is refused.
		assertNull(game.findViewById(R.id.game_gl_surfaceview));
		// getOpenUDID gives the text "null" when no id has been synced.
		assertEquals("null", scCmwap.getOpenUDID());

		controller.pause().resume(); // no GL view yet: nothing reaches the engine
		assertFalse(logged("cocos2d-x", "onPause"));

		// The positive button finishes the activity once the main looper runs.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
	}

	@Test
	public void asksOnlyWhatIsNotGrantedYet() {
		// Only the write permission is granted, so the request must list READ_PHONE_STATE alone,
		// as the emitter asks only what is missing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		kdsg game = Robolectric.buildActivity(kdsg.class).setup().get();
		// The game view is not built until the answer arrives.
		assertNull(game.findViewById(R.id.game_gl_surfaceview));
		answer(game, new String[] {READ_PHONE_STATE}, PackageManager.PERMISSION_GRANTED);
		assertNotNull(game.findViewById(R.id.game_gl_surfaceview));
	}

	@Test
	public void followsTheLifeAndEndsCheatTools() {
		// Releases a wake lock an earlier game may still hold.
		scpay.setScreenUnlock(0);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
		// Only create runs here, so the process list can be set before the activity starts and
		// resumes.
		ActivityController<kdsg> controller = Robolectric.buildActivity(kdsg.class).create();
		ActivityManager am = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process("cn.maocai.gamekiller"), process("com.example.notes")));
		controller.start().resume();
		// getBackgroundPackage holds the last name passed to killBackgroundProcesses; the notes
		// app comes later in the list, so it was not ended.
		assertEquals("cn.maocai.gamekiller", shadowOf(am).getBackgroundPackage());

		// Cleared so the checks below see only this pause and resume.
		ShadowLog.clear();
		controller.pause();
		assertTrue(logged("cocos2d-x", "onPause"));
		controller.resume();
		assertTrue(logged("cocos2d-x", "onResume"));
	}

	private static ActivityManager.RunningAppProcessInfo process(String name) {
		// A process entry with just a name, which is all the kill check compares.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = name;
		return info;
	}

	@Test
	public void showsAndHidesLoading() {
		kdsg game = startGame();
		game.showLoading();
		assertTrue(game.progressDialog.isShowing());
		game.hideLoading();
		// hideLoading hides the dialog but keeps it; desProgressDialog drops it.
		assertFalse(game.progressDialog.isShowing());
		game.desProgressDialog();
		assertNull(game.progressDialog);
	}
}
