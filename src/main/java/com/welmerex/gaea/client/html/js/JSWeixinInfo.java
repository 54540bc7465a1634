package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.g;
import com.tencent.mm.sdk.openapi.j;
import com.welmerex.gaea.client.base.GaeaManager;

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

	/**
	 * new WeixinInfo(callback[, appid]) in script: the share's answer goes to callback; appid,
	 * when given, is the id the app is registered under.
	 */
	public JSWeixinInfo(JSWindowValue window, Object[] args) {
		this.glob_ = window;
		if (window != null) {
			String appId = JSUtil.getParamString(args, 1);
			if (appId != null && appId.length() > 0) {
				APPID = appId;
			}
			textCallback = JSUtil.getParamFunction(args, 0);
			api = g.a(GaeaManager.getAppContext(), APPID, false);
			api.a(APPID);
			weiXinInfo = this;
		}
	}

	@Override
	public String getClassName() {
		return "WeixinInfo";
	}

	/**
	 * Shares the text through the chat app; its answer comes back through WXEntryActivity to the
	 * text callback. False when the chat app does not take the request.
	 */
	public boolean jsFunction_sendText(Object[] args) {
		String text = JSUtil.getParamString(args, 0);
		j request = new j(j.TYPE_SEND_MESSAGE);
		request.b = String.valueOf(System.currentTimeMillis());
		request.c = text;
		weiXinInfo = this;
		return api != null && api.a(request);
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
