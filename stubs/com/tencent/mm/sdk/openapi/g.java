/*
 * Stand-in for the chat app SDK's API factory (one-letter name as the project uses it). The API
 * reads the request or response that an intent to the app's wxapi.WXEntryActivity carries in its
 * extras (kind, request type, error code) and hands it to the activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class g {

	static final String KIND = "chat_sdk_kind";
	static final String KIND_REQUEST = "request";
	static final String KIND_RESPONSE = "response";

	/** The API for the app with this id. */
	public static b a(Context context, String appId, boolean checkSignature) {
		return new Api();
	}

	static final class Api implements b {
		@Override
		public boolean a(Intent intent, o handler) {
			if (intent == null || handler == null || intent.getExtras() == null) {
				return false;
			}
			Bundle extras = intent.getExtras();
			String kind = extras.getString(KIND);
			if (KIND_RESPONSE.equals(kind)) {
				handler.a(h.fromBundle(extras));
				return true;
			}
			if (KIND_REQUEST.equals(kind)) {
				handler.a(j.fromBundle(extras));
				return true;
			}
			return false;
		}
	}
}
