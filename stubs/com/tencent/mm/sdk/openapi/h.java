/*
 * Stand-in for the chat app SDK's response (one-letter name as the project uses it): the outcome
 * of a request, e 0 when it went through.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class h {

	public static final int OK = 0;
	/** The request was not valid (no text). */
	public static final int ERR_SENT_FAILED = -3;
	/** The chat app does not take requests of this type. */
	public static final int ERR_UNSUPPORT = -5;

	/** The transaction id of the request answered. */
	public String b;
	/** The error code, OK when the request went through. */
	public int e;

	void toBundle(Bundle bundle) {
		bundle.putString("chat_sdk_transaction", b);
		bundle.putInt("chat_sdk_err_code", e);
	}

	static h fromBundle(Bundle bundle) {
		h response = new h();
		response.b = bundle.getString("chat_sdk_transaction");
		response.e = bundle.getInt("chat_sdk_err_code", ERR_SENT_FAILED);
		return response;
	}
}
