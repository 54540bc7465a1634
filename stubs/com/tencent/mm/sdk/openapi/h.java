/*
 * Stand-in for the chat app SDK's response (one-letter name as the project uses it): the outcome
 * of a request, e 0 when it went through.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class h {

	/** The error code, 0 when the request went through. */
	public int e;

	static h fromBundle(Bundle bundle) {
		h response = new h();
		response.e = bundle.getInt("chat_sdk_err_code", -1);
		return response;
	}
}
