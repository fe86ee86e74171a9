/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (Java side): a plain Activity that keeps the
 * package name handed to the engine. No renderer, no native engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

	private static String packageName;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
		Log.i("cocos2d-x", "setPackageName " + packageName);
	}
}
