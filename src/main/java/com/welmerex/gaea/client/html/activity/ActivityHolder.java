package com.welmerex.gaea.client.html.activity;

import android.app.Activity;

/**
 * The activity a dialog's buttons act on.
 */
final class ActivityHolder {
	final Activity activity;

	ActivityHolder(Activity activity) {
		this.activity = activity;
	}
}
