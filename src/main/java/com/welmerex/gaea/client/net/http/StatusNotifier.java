/*
 * Runnable that execute posts after a successful response; it reports owner.statusCode as it
 * stands when run, not when posted.
 */
package com.welmerex.gaea.client.net.http;

import android.content.Context;

final class StatusNotifier implements Runnable {

	
	final HttpRequest owner;
	final Context context;

	StatusNotifier(HttpRequest owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		owner.request.onRequestFinished(owner.statusCode, context);
	}

}
