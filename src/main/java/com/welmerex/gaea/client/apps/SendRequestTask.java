/*
 * Sends a prepared ConnRequest when run. It goes through the connection module (module 3, cast to
 * ConnManager) with the request's own messageType and the context given at construction.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.ConnManager;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.engine.EventDispatcher;

final class SendRequestTask implements Runnable {
	final HttpReqInfo owner;
	final ConnRequest request;
	final Context context;

	SendRequestTask(HttpReqInfo paramHttpReqInfo,
			ConnRequest paramConnRequest, Context paramObject) {
		this.owner = paramHttpReqInfo;
		this.request = paramConnRequest;
		this.context = paramObject;
	}

	@Override
	public void run() {
		((ConnManager) EventDispatcher.getInstance().getModule(3))
				.aSend(this.request.messageType, this.request, this.context);
	}
}
