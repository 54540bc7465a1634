package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.html.js.JSUtil;

/**
 * Hears that an Android package was removed. The native apps are read again; one registered by a
 * script's uninstallApk waits for its own package, answers the script's callback and then stops
 * listening.
 */
public class AppUninstallBroadCastReceiver extends BroadcastReceiver {
	public boolean callbackEnabled = false;
	public String packageName = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String removed = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : "";
		NativeAppManager.getInstance().reload();
		if (callbackEnabled && packageName != null && packageName.equals(removed)) {
			JSUtil.ApkSuccessCallBack(removed);
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				// Already unregistered.
			}
		}
	}
}
