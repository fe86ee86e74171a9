package com.jaltalin.base;

/**
 * The answer for one runtime permission.
 */
public class DynamicPermissionEntity {

	private final boolean granted;

	public DynamicPermissionEntity(boolean granted) {
		this.granted = granted;
	}

	public boolean isGranted() {
		return granted;
	}
}
