package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;

import org.mozilla.javascript.Function;

/**
 * The script function a window waits to call once the screen shows a change (openPage or
 * scrollTopTo with a callback). flush, after a frame is posted, calls it once on the main thread.
 */
public class ViewCache {

	public HtmlPage page;
	public Function callback;

	public ViewCache() {
	}

	public void flush() {
		final HtmlPage target = page;
		final Function function = callback;
		if (function == null) {
			return;
		}
		page = null;
		callback = null;
		StringUtil.mainHandler.post(new Runnable() {
			public void run() {
				if (target != null && target.getScript() != null) {
					target.getScript().callJSFunction(function, new Object[0]);
				}
			}
		});
	}
}
