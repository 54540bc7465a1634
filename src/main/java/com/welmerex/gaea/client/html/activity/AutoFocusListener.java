/*
 * Forwards each camera autofocus result, the success flag and the camera, to the owning activity's
 * handleAutoFocus.
 */
package com.welmerex.gaea.client.html.activity;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {
	final ContinueCameraActivity activity;
	AutoFocusListener(ContinueCameraActivity activity){
		this.activity = activity;
	}
	public void onAutoFocus(boolean success, Camera camera) {
		activity.handleAutoFocus(success,camera);
	}
}
