package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.model.DirectPushRecord;

/**
 * A message pushed straight to this client: its record id (also the id of its notification), the
 * app and channel, its content and whether it has been read.
 */
public class JSDirectPushInfo extends JSBaseObject {

	private static final long serialVersionUID = 7914087150347725213L;

	public DirectPushRecord pushInfo;

	public JSDirectPushInfo() {
	}

	@Override
	public String getClassName() {
		return "DirectPushInfo";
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
		return "directpushinfo";
	}

	public String jsGet_pushId() {
		return "" + pushInfo.recordId;
	}
}
