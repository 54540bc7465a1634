/*
 * Stand-in for the chat app SDK's API factory (one-letter name as the project uses it). The chat
 * app is not on the device, so the API answers each request itself, with no network: it checks the
 * request and sends the response back to the app's wxapi.WXEntryActivity, as the chat app would.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class g {

	static final String KIND = "chat_sdk_kind";
	static final String KIND_REQUEST = "request";
	static final String KIND_RESPONSE = "response";

	/** The API for the app with this id. */
	public static b a(Context context, String appId, boolean checkSignature) {
		return new Api(context, appId);
	}

	static final class Api implements b {
		private final Context context;
		private final String appId;
		private boolean registered = false;

		Api(Context context, String appId) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			this.appId = appId;
		}

		@Override
		public boolean a(String id) {
			registered = id != null && id.length() > 0 && (appId == null || appId.length() == 0 || appId.equals(id));
			return registered;
		}

		@Override
		public boolean a(j request) {
			if (!registered || request == null) {
				return false;
			}
			h response = new h();
			response.b = request.b;
			if (request.a() != j.TYPE_SEND_MESSAGE) {
				response.e = h.ERR_UNSUPPORT;
			} else if (request.c == null || request.c.length() == 0) {
				response.e = h.ERR_SENT_FAILED;
			} else {
				response.e = h.OK;
			}
			Bundle extras = new Bundle();
			response.toBundle(extras);
			extras.putString(KIND, KIND_RESPONSE);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(),
					context.getPackageName() + ".wxapi.WXEntryActivity"));
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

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
