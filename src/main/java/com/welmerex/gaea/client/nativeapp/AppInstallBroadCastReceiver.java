package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.html.js.JSUtil;

/**
 * Hears that an Android package was installed or replaced. The native apps are read again; one
 * registered by a script's installApk also answers the script's callback with the package name
 * and then stops listening.
 */
public class AppInstallBroadCastReceiver extends BroadcastReceiver {
	public boolean fromScript = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : "";
		NativeAppManager.getInstance().reload();
		if (fromScript) {
			JSUtil.ApkSuccessCallBack(packageName);
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				// Already unregistered.
			}
		}
	}
}
