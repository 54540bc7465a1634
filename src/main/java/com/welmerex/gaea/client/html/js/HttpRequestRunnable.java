/*
 * Posts the held HTTP request to the shared EventDispatcher under event code 3, with the
 * application context, on whatever thread runs this Runnable.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.core.engine.EventDispatcher;

final class HttpRequestRunnable
implements Runnable {

	HttpRequestRunnable(JSUtil util, HttpRequest request) {
		this.jsUtil = util;
		this.httpReq = request;
	}
	
	@Override
	public void run() {
		EventDispatcher.getInstance().post(3, httpReq, GaeaManager.getAppContext());
	}

	final JSUtil jsUtil;
	final HttpRequest httpReq;
}
