package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * Waits for the camera activity a script started (request 1905, or 1908 for a recorded video):
 * afterReturn gives the script callback whether it worked and the file. dstWidth (when above 0)
 * is the width the photo is scaled to; savealbum copies it to the album as well.
 */
public class JSCameraWindowHolder {

	public int dstWidth;
	public boolean savealbum;
	public Function callback;

	public JSCameraWindowHolder() {
	}

	public void afterReturn(boolean ok, String path) {
		if (callback != null) {
			JScript.call(callback, Boolean.valueOf(ok), path);
		}
	}
}
