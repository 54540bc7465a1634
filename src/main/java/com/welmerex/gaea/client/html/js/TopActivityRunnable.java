/*
 * When run, passes the held activity to ActivityHelper.update with the flag set to true.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;

import com.welmerex.gaea.client.common.ActivityHelper;

final class TopActivityRunnable
implements Runnable {

	TopActivityRunnable(JSUtil util, Activity topActivity) {
		this.jsUtil = util;
		this.top = topActivity;
	}

	@Override
	public void run() {
		ActivityHelper.update(this.top, true);
	}

	final JSUtil jsUtil;
	final Activity top;
}
