/*
 * Stand-in for the Baidu map SDK's general listener: BMapManager tells it whether its key was
 * taken.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	/** 0 when the key was taken, BMapManager.PERMISSION_NO_KEY when none was given. */
	void onGetPermissionState(int state);
}
