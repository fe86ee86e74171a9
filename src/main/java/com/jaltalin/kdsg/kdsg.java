/*
 * Main game activity: loads the native engine libraries, requests storage and phone-state
 * permissions, and builds the game view only when both are granted. If either permission is
 * refused, a dialog closes the activity. The static instance lets other classes use this activity
 * as their Context. myHandler, progressDialog and mGLView stay null until the permission callback
 * creates them, so onPause and onResume check mGLView, and the loading helpers and initSDK depend
 * on that setup having run.
 */
package com.jaltalin.kdsg;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.jaltalin.base.DynamicPermissionEmitter;
import com.jaltalin.base.DynamicPermissionEntity;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class kdsg extends Cocos2dxActivity {

	static {
		// A missing library throws UnsatisfiedLinkError when the class is loaded.
		System.loadLibrary("lua");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("cocos2dx");
		System.loadLibrary("scengine");
		System.loadLibrary("game"); // 加载game.so库
	}
	private String TAG = "Sanguo";
	/**
	 * Set in onCreate and never cleared; until then, GetAppContext and the scCmwap helpers that
	 * read it get null.
	 */
	public static kdsg instance; // 静态
	private String packageName; // 应用包名
	private Handler myHandler; // Handler是在Android中用于更新UI的，因为来自UI线程之外的代码不允许来更新屏幕
	public ProgressDialog progressDialog; // 加载提示框
	private Cocos2dxGLSurfaceView mGLView; // 显示视图的GLSurface

	// *****************************************************************************************************************************************
	public static Context GetAppContext() {
		return instance;
	}

	public Handler getMyHandler() {
		return myHandler;
	}

	public String getAppPackageName() {
		return packageName;
	}

	// *****************************************************************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;// 它实际上就是Activity
		requesDangerousPermissions();
	}

	/**
	 * 动态申请权限
	 */
	private void requesDangerousPermissions() {
		// The emitter receives this activity before any permission request is made through it.
		DynamicPermissionEmitter.getInstance().init(this);
		// After Success you can Get the permission callback.
		DynamicPermissionEmitter
				.getInstance()
				.emitterPermission(
						new DynamicPermissionEmitter.ApplyPermissionsCallback() { // 申请权限实现回调
							@Override
							public void applyPermissionResult(
									Map<String, DynamicPermissionEntity> resultMap) {
								// Handle the operating after you have get
								// permission
								final DynamicPermissionEntity permissionWriteExternalStorage = resultMap
										.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
								// Both entries are used without a null check, so the result map
								// must hold both requested permissions.
								final DynamicPermissionEntity permissionPhoneState = resultMap
										.get(Manifest.permission.READ_PHONE_STATE);
								// Order matters here: the GL view is looked up after
								// setContentView, and myHandler is created only after init, so
								// code run by init gets null from getMyHandler.
								if (permissionWriteExternalStorage.isGranted()
										&& permissionPhoneState.isGranted()) { // 同意了
									// 首次运行时创建快捷方式
									hasShortcut();
									// 获取包名
									packageName = getApplication()
											.getPackageName();
									setPackageName(packageName);
									// SetContentView(layout.xml)
									setContentView(R.layout.game_demo);
									// 得到GLSurfaceView(res/layout/game_demo.xml中ID为game_gl_surfaceview)
									mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
									// SetTextField
									mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));
									mGLView.setKeepScreenOn(true);
									// 新建进度对话框
									progressDialog = new ProgressDialog(
											kdsg.this);
									// 生成OpenUDID
									OpenUDID_manager.sync(getBaseContext());
									// 初始化
									init();
									myHandler = new Handler();
									// 设置屏幕可调整
									scpay.setScreenUnlock(1);
								} else {
									// Only the dialog's button closes the activity, and it
									// dismisses the dialog first.
									kdsg.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												AlertDialog.Builder builder = new AlertDialog.Builder(
														kdsg.this);
												builder.setMessage("游戏需要电话权限跟写入SDK权限！");
												builder.setTitle("提示").setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.dismiss();
																kdsg.this
																		.finish();
															}
														});
												AlertDialog alert = builder
														.create();
												alert.show();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									});
								}
							}
						}, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Requests a launcher shortcut once. The stored flag, read into isFirstRun, is true once a
	 * request has been made, and it is committed before the broadcast is sent.
	 */
	private void hasShortcut() {
		// 0为完全私有，其它有可读写之分
		SharedPreferences sp = this.getSharedPreferences(this.getClass()
				.getName(), MODE_PRIVATE);
		// 获取布尔值
		boolean isFirstRun = sp.getBoolean("hasShortcut", false);
		if (!isFirstRun) { // Editor为编辑器
			SharedPreferences.Editor editor = sp.edit();
			// 键值对
			editor.putBoolean("hasShortcut", true);
			// 提交生效
			editor.commit();
		}
		if (isFirstRun) { // 已创建过快捷方式
			return;
		}
		// EXTRA_SHORTCUT_INTENT is put twice; the second put, the MAIN/LAUNCHER intent, replaces
		// the first, so only that intent is sent.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent intent = new Intent(this, kdsg.class);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,	getString(R.string.app_name));
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(kdsg.this,	R.drawable.icon));
		shortcutintent.putExtra("duplicate", false);
		Intent nowintent = new Intent(this, this.getClass());
		nowintent.setAction(Intent.ACTION_MAIN);
		nowintent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, nowintent);
		sendBroadcast(shortcutintent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("gb_____________onPause");
		if (mGLView != null) // 未获得权限时GLView尚未创建
			mGLView.onPause(); // GLView的onPause()
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("gb_____________onStart");
		AndroidProcessManage.checkKillAppNameIsRunning();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("gb_____________onResume");
		if (mGLView != null) // 未获得权限时GLView尚未创建
			mGLView.onResume(); // GLView的onResume()
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("gb_____________onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("gb_____________onRestart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including when permissions were refused and no setup took place.
		scpay.onDestroy(); // SCPay的onDestroy()
		System.out.println("gb_____________onDestroy");
	}

	// *****************************************************************************************************************************************
	private void init() {
		scpay.initSDK();
	}

	/**
	 * 开启loading
	 */
	public void showLoading() {
		// progressDialog exists only after permissions are granted and until desProgressDialog
		// clears it; outside that window these calls throw NullPointerException.
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 结束loading
	 */
	public void hideLoading() {
		progressDialog.cancel();
	}

	public void desProgressDialog() {
		// Only drops the reference; showLoading and hideLoading then throw until the permission
		// callback makes a new dialog.
		progressDialog = null;
	}

	/**
	 * 初始化sdk
	 */
	private void initSDK() {
		// 显示loading动画
		this.myHandler.post(new Runnable() {
			public void run() {
				showLoading();
			}
		});

		// myHandler must already be set. scpay.initSDK runs synchronously between the two posts.
		// If this runs on the handler's own thread, both posted tasks wait until it returns, so
		// the dialog is shown and hidden back to back.
		scpay.initSDK();

		// 关闭loading动画
		this.myHandler.post(new Runnable() {
			public void run() {
				hideLoading();
			}
		});
	}
}
