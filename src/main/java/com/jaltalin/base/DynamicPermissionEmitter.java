package com.jaltalin.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks runtime permissions for an activity. Permissions already granted are answered at once; the
 * others are asked from the player through a headless fragment, which receives the answer, so the
 * activity needs no onRequestPermissionsResult of its own.
 */
public class DynamicPermissionEmitter {

	public interface ApplyPermissionsCallback {
		// One entry for each permission asked, granted or not.
		void applyPermissionResult(Map<String, DynamicPermissionEntity> resultMap);
	}

	private static final String FRAGMENT_TAG = "DynamicPermissionEmitter";
	private static final int REQUEST_CODE = 1001;
	private static DynamicPermissionEmitter instance;
	private Activity activity;

	public static DynamicPermissionEmitter getInstance() {
		if (instance == null) {
			instance = new DynamicPermissionEmitter();
		}
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	public void emitterPermission(ApplyPermissionsCallback callback, String... permissions) {
		Map<String, DynamicPermissionEntity> resultMap = new HashMap<String, DynamicPermissionEntity>();
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				resultMap.put(permission, new DynamicPermissionEntity(true));
			} else {
				resultMap.put(permission, new DynamicPermissionEntity(false));
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.applyPermissionResult(resultMap);
			return;
		}
		PermissionFragment fragment = new PermissionFragment();
		fragment.callback = callback;
		fragment.resultMap = resultMap;
		activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
		fragment.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
	}

	/**
	 * Receives the player's answer and hands it on together with the permissions granted before.
	 * A permission left unanswered stays refused.
	 */
	public static class PermissionFragment extends Fragment {
		ApplyPermissionsCallback callback;
		Map<String, DynamicPermissionEntity> resultMap;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (callback == null) { // recreated by the system without its caller
				return;
			}
			for (int i = 0; i < permissions.length; i++) {
				resultMap.put(permissions[i],
						new DynamicPermissionEntity(grantResults[i] == PackageManager.PERMISSION_GRANTED));
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			callback.applyPermissionResult(resultMap);
		}
	}
}
