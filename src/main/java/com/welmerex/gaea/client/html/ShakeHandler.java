package com.welmerex.gaea.client.html;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Answers a shake on the main thread: vibrates briefly and runs the page's shake script.
 */
final class ShakeHandler extends Handler {
	final HtmlPage page;

	ShakeHandler(HtmlPage page) {
		super(Looper.getMainLooper());
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		page.isShaking = true;
		if (page.vibrator != null) {
			page.vibrator.vibrate(300L);
		}
		try {
			if (page.jsEngine != null && page.shakeScript != null && page.shakeScript.length() > 0) {
				page.jsEngine.callJSFunction(page.shakeScript);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onShake(): " + e.getMessage());
		}
		page.isShaking = false;
	}
}
