/*
 * Stand-in for the Baidu map SDK's manager: it holds the application context and the map key that
 * searches and map views are started with. No server checks the key here; an empty key is refused.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	static final int PERMISSION_OK = 0;
	static final int PERMISSION_NO_KEY = 1;

	private final Context context;
	private boolean ready = false;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** Takes the key; false, and the listener told so, when it is empty. */
	public boolean init(String key, MKGeneralListener listener) {
		this.ready = key != null && key.trim().length() > 0;
		if (listener != null) {
			listener.onGetPermissionState(ready ? PERMISSION_OK : PERMISSION_NO_KEY);
		}
		return ready;
	}

	/** True once a key has been taken. */
	public boolean isReady() {
		return ready;
	}

	public Context getContext() {
		return context;
	}
}
