/*
 * Stand-in for the chat app SDK's API object (one-letter name as the project uses it): it hands an
 * intent's request or response to an event handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface b {

	/** Hands the request or response the intent carries to the handler; false when it has none. */
	boolean a(Intent intent, o handler);
}
