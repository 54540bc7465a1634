package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * Waits for the code scanner a script started (request 1909): afterReturn gives the script
 * callback whether it worked, the decoded text and the time it was read.
 */
public class JSDecodeHolder {

	public Function callback;

	public JSDecodeHolder() {
	}

	public void afterReturn(boolean ok, String content, String time) {
		if (callback != null) {
			JScript.call(callback, Boolean.valueOf(ok), content, time);
		}
	}
}
