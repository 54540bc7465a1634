/*
 * Stand-in for the chat app SDK's request (one-letter name as the project uses it): its type.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class j {

	/** The chat app hands the app a message to show. */
	public static final int TYPE_SHOW_MESSAGE = 4;

	private final int type;

	public j(int type) {
		this.type = type;
	}

	/** The request's type. */
	public int a() {
		return type;
	}

	static j fromBundle(Bundle bundle) {
		int type = bundle.getInt("chat_sdk_req_type", 0);
		return type == TYPE_SHOW_MESSAGE ? new p() : new j(type);
	}
}
