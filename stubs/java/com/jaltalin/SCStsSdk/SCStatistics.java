/*
 * Stand-in for the statistics service, which can't be had here. init answers 0 when a game id and
 * key are given, else 1; each submitted record is written to the Android log and answered.
 */
package com.jaltalin.SCStsSdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class SCStatistics {

	private static final String TAG = "SCStatistics";
	private static SCStatistics instance;
	private SCStsDelegate delegate;

	public static SCStatistics sharedInstance() {
		if (instance == null) {
			instance = new SCStatistics();
		}
		return instance;
	}

	public void init(Context context, String gameId, String gameKey, String channelId, String str1, String str2,
			SCStsDelegate delegate) {
		this.delegate = delegate;
		boolean ok = !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(gameKey);
		Log.i(TAG, "init gameId=" + gameId + " channelId=" + channelId + (ok ? " ok" : " refused"));
		delegate.SCStsInitResult(ok ? 0 : 1);
	}

	public void submitStatistics(String name, String data, boolean store) {
		Log.i(TAG, "submit " + name + " " + data);
		if (delegate != null) {
			delegate.SCStsSendResult(0);
		}
	}
}
