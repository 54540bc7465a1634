/*
 * Stand-in for the chat app SDK's API object (one-letter name as the project uses it): register the
 * app, send a request, and hand an intent's request or response to an event handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface b {

	/** Registers the app under its id; false for an empty id. */
	boolean a(String appId);

	/** Sends the request to the chat app; false when the app is not registered. */
	boolean a(j request);

	/** Hands the request or response the intent carries to the handler; false when it has none. */
	boolean a(Intent intent, o handler);
}
