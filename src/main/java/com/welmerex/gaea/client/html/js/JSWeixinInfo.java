package com.welmerex.gaea.client.html.js;

import com.tencent.mm.sdk.openapi.b;

import org.mozilla.javascript.Function;

/**
 * Sharing through the chat app. weiXinInfo is the share in progress, as the chat app's entry
 * activity reads it: its api, and the result (0 done, -1 failed or cancelled) that goes to the text
 * callback when the chat app answers.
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

	@Override
	public String getClassName() {
		return "WeixinInfo";
	}

	public void executeOnTextCallback() {
		if (textCallback != null) {
			JScript.call(textCallback, Integer.valueOf(result));
		}
	}
}
