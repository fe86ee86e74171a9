/*
 * Reports the phone's model as Android's Build.MODEL gives it.
 */
package com.jaltalin.base;

import android.content.Context;
import android.os.Build;

public class SCBase {

	// 获取手机型号
	public static String getDeviceModel(Context context) {
		return Build.MODEL;
	}
}
