package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.view.View;

/**
 * The back button of a screen's title bar: the preview hands its result back first, other
 * screens just close.
 */
final class BackClickListener implements View.OnClickListener {
	final Activity owner;

	BackClickListener(Activity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		if (owner instanceof CameraPreviewActivity) {
			((CameraPreviewActivity) owner).finishWithResult();
		} else {
			owner.finish();
		}
	}
}
