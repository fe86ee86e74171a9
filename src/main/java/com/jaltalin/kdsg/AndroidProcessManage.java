/*
 * Looks through the running app processes and asks Android to end any whose process name is on
 * KILL_APP_NAMES; kdsg.instance must be set before the first call.
 */
package com.jaltalin.kdsg;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Ends the tools that edit a game's memory or speed while the game runs.
 */
public class AndroidProcessManage
{
	// 修改器、加速器的包名
	private static final List<String> KILL_APP_NAMES = Arrays.asList(
			"cn.maocai.gamekiller",
			"com.cih.game_cih",
			"org.sbtools.gamehack",
			"com.huluxia.gametools",
			"cn.mc.sq");

	public static void checkKillAppNameIsRunning()
	{
		ActivityManager am = (ActivityManager) kdsg.instance.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses may give null, and then nothing is ended.
		if (processes == null)
			return;
		for (ActivityManager.RunningAppProcessInfo info : processes)
		{
			// Only an exact match counts, so a tool's extra process with a suffix such as
			// ":remote" is not on the list.
			if (KILL_APP_NAMES.contains(info.processName))
				am.killBackgroundProcesses(info.processName);
		}
	}
}
