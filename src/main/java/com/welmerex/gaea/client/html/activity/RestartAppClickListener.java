/*
 * For any button, finishes the owner's activity, ends the app's own process, asks the activity
 * manager to restart the package, and calls System.exit.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 重启应用的按钮监听
 */
final class RestartAppClickListener implements
		DialogInterface.OnClickListener {
	final ActivityHolder owner;

	RestartAppClickListener(ActivityHolder owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {

		owner.activity.finish();

		int fid = android.os.Process.myPid();
		android.os.Process.killProcess(fid);
		ActivityManager am = (ActivityManager) owner.activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(owner.activity.getPackageName());
		System.exit(0);

	}
}
