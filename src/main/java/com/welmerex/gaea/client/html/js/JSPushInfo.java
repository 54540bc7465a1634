package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.model.PushRecord;

/**
 * A push message the client keeps: its record id, the app and channel it came for, its content
 * and whether it has been read.
 */
public class JSPushInfo extends JSBaseObject {

	private static final long serialVersionUID = -5591431920637707813L;

	public PushRecord pushInfo;

	public JSPushInfo() {
	}

	@Override
	public String getClassName() {
		return "PushInfo";
	}

	public String jsGet_appId() {
		return pushInfo.appId;
	}

	public String jsGet_channel() {
		return pushInfo.channel;
	}

	public String jsGet_content() {
		return pushInfo.content;
	}

	public String jsGet_isReaded() {
		return "" + pushInfo.isReaded;
	}

	public String jsGet_objName() {
		return "pushinfo";
	}

	public String jsGet_pushId() {
		return "" + pushInfo.recordId;
	}
}
