package com.welmerex.gaea.client.html.js;

import android.os.Bundle;

import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Sharing through the microblog app. weiboInfo is the share in progress; the answers of its share
 * (request 1920) and bind (request 1921) activities go to the script callbacks, as the JSON text
 * of what the activity returned.
 */
public class JSWeiboInfo extends JSBaseObject {

	private static final long serialVersionUID = 2256120934417820736L;

	public static JSWeiboInfo weiboInfo;

	public Function callback;
	public Function bindCallback;

	public JSWeiboInfo() {
	}

	@Override
	public String getClassName() {
		return "WeiboInfo";
	}

	public void WeiboCallBack(Bundle b) {
		if (callback != null) {
			JScript.call(callback, toJson(b));
		}
	}

	public void WeiboBindCallBack(Bundle b) {
		if (bindCallback != null) {
			JScript.call(bindCallback, toJson(b));
		}
	}

	private static String toJson(Bundle b) {
		JSONObject json = new JSONObject();
		if (b != null) {
			for (String key : b.keySet()) {
				try {
					json.put(key, String.valueOf(b.get(key)));
				} catch (Exception e) {
					// a key that cannot be written is left out
				}
			}
		}
		return json.toString();
	}
}
