/*
 * Stand-in for the platform's game-center SDK (sign-in, billing and exit services), which can't be
 * had here. Sign-in answers 0 with an account that it makes; billing always answers unpaid; exit
 * answers the player's confirmation. Each call is written to the Android log.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.SecureRandom;
import java.util.UUID;

public class MiCommplatform {

	private static final String TAG = "MiCommplatform";
	private static final int LOGIN_SUCCESS = 0;
	private static final int PAY_FAILURE = -18003;
	private static final int EXIT_CONFIRMED = 10001;
	private static MiCommplatform instance;
	private String uid;

	public static MiCommplatform getInstance() {
		if (instance == null) {
			instance = new MiCommplatform();
		}
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		if (uid == null) {
			uid = String.valueOf(1000000 + new SecureRandom().nextInt(9000000));
		}
		Log.i(TAG, "miLogin uid=" + uid);
		listener.finishLoginProcess(LOGIN_SUCCESS, new MiAccountInfo(uid, UUID.randomUUID().toString()));
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		Log.i(TAG, "miUniPay " + buyInfo + " unpaid");
		listener.finishPayProcess(PAY_FAILURE);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		Log.i(TAG, "miAppExit");
		listener.onExit(EXIT_CONFIRMED);
	}
}
