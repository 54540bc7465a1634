/*
 * Stand-in for the chat app SDK's event handler (the SDK's types have one-letter names, kept as the
 * project uses them): b.a(Intent, o) hands it the request or response an intent carries.
 */
package com.tencent.mm.sdk.openapi;

public interface o {

	/** A request from the chat app. */
	void a(j request);

	/** The chat app's response to a request sent with b.a(j). */
	void a(h response);
}
