package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.g;

import org.mozilla.javascript.Function;

/**
 * Sharing through the chat app. weiXinInfo is the share in progress: its api is registered under
 * APPID, and when the chat app answers, result (0 done, -1 failed or cancelled) goes to the text
 * callback.
 */
public class JSWeixinInfo extends JSBaseObject {

	private static final long serialVersionUID = -737024380134613908L;

	/** The id the app is registered under with the chat app. */
	public static String APPID = "";

	public static JSWeixinInfo weiXinInfo;

	public b api;
	public int result = -1;
	public Function textCallback;

	public JSWeixinInfo() {
	}

	/**
	 * Makes the share the current one, with the api for APPID.
	 */
	public JSWeixinInfo(Context context, Function textCallback) {
		this.textCallback = textCallback;
		api = g.a(context, APPID, false);
		api.a(APPID);
		weiXinInfo = this;
	}

	@Override
	public String getClassName() {
		return "WeixinInfo";
	}

	public void executeOnTextCallback() {
		if (textCallback != null) {
			JScript.call(textCallback, Integer.valueOf(result));
		}
	}

	public String jsGet_objName() {
		return "weixininfo";
	}

	public int jsGet_result() {
		return result;
	}
}
