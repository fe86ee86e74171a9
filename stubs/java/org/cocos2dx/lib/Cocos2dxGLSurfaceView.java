/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: a plain SurfaceView made from the
 * layout, with no renderer. It logs what reaches it, so a run sees the engine's part.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	public void onPause() {
		Log.i("cocos2d-x", "onPause");
	}

	public void onResume() {
		Log.i("cocos2d-x", "onResume");
	}
}
