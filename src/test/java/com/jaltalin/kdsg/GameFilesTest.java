/*
 * Drives scpay.ScPlayVideo and scpay.getSDKConfig against real files written under
 * scpay.scGetResourcesPath(), with Robolectric's shadow media player doing the playback. Each test
 * writes the video and its isPlayVideo.ini flag, starts PlayVideo through playVideo as Android
 * would, then checks whether the screen came up, how it ended and what the ini holds afterwards.
 * As the asserts show, flag 1 plays once and is rewritten to 0, flag 2 plays and stays 2, and flag
 * 3 starts nothing.
 */
package com.jaltalin.kdsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The launch video and the config files under the game's resource folder. */
@RunWith(RobolectricTestRunner.class)
public class GameFilesTest {

	private static final String VIDEO = "common/video/launchvideo.mp4";
	private static final String INI = "common/video/isPlayVideo.ini";

	/**
	 * Creates any missing folders first, then writes the text as UTF-8 over whatever the file
	 * held.
	 */
	private static void write(String name, String text) throws Exception {
		File file = new File(scpay.scGetResourcesPath() + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(scpay.scGetResourcesPath() + name).toPath()), StandardCharsets.UTF_8);
	}

	/** scpay.ScPlayVideo as the game calls it; the PlayVideo started, up to its surface, or null. */
	private static PlayVideo playVideo(kdsg game) {
		scpay.ScPlayVideo();
		// Null when ScPlayVideo started no screen, which the tests read as the video being
		// skipped.
		Intent started = shadowOf(game).getNextStartedActivity();
		if (started == null)
			return null;
		assertEquals(PlayVideo.class.getName(), started.getComponent().getClassName());
		PlayVideo video = Robolectric.buildActivity(PlayVideo.class, started).setup().get();
		SurfaceView view = video.findViewById(R.id.mSurfaceView);
		SurfaceHolder holder = view.getHolder();
		// The fake holder only keeps the callbacks, so surfaceCreated is called on each by hand,
		// as a shown surface would.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		return video;
	}

	@Test
	public void playsLaunchVideoOnce() throws Exception {
		kdsg game = KdsgTest.startGame();
		write(VIDEO, "mp4");
		write(INI, "isPlayVideo=\"1\"");
		// Duration 1000 ms with no preparation delay, so the player is ready at once and completes
		// only when the clock moves 1000 ms below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(scpay.scGetResourcesPath() + VIDEO),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Keeps each player's shadow as it is made; index 0 is the one built for the first
		// surface.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		PlayVideo video = playVideo(game);
		// The video's size is known once the player has prepared it.
		ReflectionHelpers.setField(players.get(0), "videoWidth", 640);
		ReflectionHelpers.setField(players.get(0), "videoHeight", 480);
		assertTrue(video.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertFalse(video.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		ShadowLooper.idleMainLooper();
		// Idling without moving the clock leaves the 1000 ms video still running.
		assertFalse(video.isFinishing());
		SurfaceView view = video.findViewById(R.id.mSurfaceView);
		assertEquals(320, view.getLayoutParams().width); // 640x480 fitted to the 320x470 screen
		// 320/640 halves the width while 470/480 barely shrinks the height, so the smaller ratio
		// wins: 480 x 0.5 = 240.
		assertEquals(240, view.getLayoutParams().height);
		// Sent to the background and back: the surface is made again, and the first player let go.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(view.getHolder());
			callback.surfaceCreated(view.getHolder());
		}
		// END is the state of a released player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertTrue(video.isFinishing());
		assertEquals("isPlayVideo=\"0\"", read(INI));
		// The flag now reads 0, so a second call starts nothing.
		assertNull(playVideo(game));
	}

	@Test
	public void videoRulesAndFailure() throws Exception {
		kdsg game = KdsgTest.startGame();
		write(INI, "isPlayVideo=\"1\"");
		assertNull(playVideo(game)); // no video file

		write(VIDEO, "mp4");
		write(INI, "isPlayVideo=\"3\"");
		// The file is present, but flag 3 still starts nothing.
		assertNull(playVideo(game));

		write(INI, "isPlayVideo=\"2\"");
		PlayVideo video = playVideo(game); // the player has no media info: it can't take the file
		// The player can't open the file, so the screen closes at once and flag 2 is left as
		// written.
		assertTrue(video.isFinishing());
		assertEquals("isPlayVideo=\"2\"", read(INI));

		write(INI, "isPlayVideo=\"1\"");
		// Flag 1 becomes 0 even when playback fails.
		assertTrue(playVideo(game).isFinishing());
		assertEquals("isPlayVideo=\"0\"", read(INI));
	}

	@Test
	public void readsLoginAnimationConfig() throws Exception {
		KdsgTest.startGame();
		// Without a config file, index 3 reads 0.
		assertEquals(0, scpay.getSDKConfig(3));
		write("common/config/loginAnimationConfig.ini", "isShow=\"1\"");
		assertEquals(1, scpay.getSDKConfig(3));
		assertEquals(1, scpay.getIsShowLoginAnimation());
		write("common/config/loginAnimationConfig.ini", "isShow=\"0\"");
		assertEquals(0, scpay.getIsShowLoginAnimation());
		assertEquals(1, scpay.getSDKConfig(1));
		// Indexes 1 and 0 give 1 and -1 here, with the file present.
		assertEquals(-1, scpay.getSDKConfig(0));
	}
}
