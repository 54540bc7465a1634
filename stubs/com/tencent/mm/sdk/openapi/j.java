/*
 * Stand-in for the chat app SDK's request (one-letter name as the project uses it): a type, a
 * transaction id and the text it carries.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class j {

	/** Share a message to the chat app. */
	public static final int TYPE_SEND_MESSAGE = 2;
	/** The chat app asks the app for a message. */
	public static final int TYPE_GET_MESSAGE = 3;
	/** The chat app hands the app a message to show. */
	public static final int TYPE_SHOW_MESSAGE = 4;

	private final int type;
	/** The transaction id; the response carries it back. */
	public String b;
	/** The text of the message. */
	public String c;

	public j(int type) {
		this.type = type;
	}

	/** The request's type. */
	public int a() {
		return type;
	}


	static j fromBundle(Bundle bundle) {
		int type = bundle.getInt("chat_sdk_req_type", 0);
		j request = type == TYPE_SHOW_MESSAGE ? new p() : new j(type);
		request.b = bundle.getString("chat_sdk_transaction");
		request.c = bundle.getString("chat_sdk_text");
		return request;
	}
}
