package com.welmerex.gaea.client.html.js;

/**
 * A message pushed straight to this client: a push info whose record (a DirectPushRecord) has the
 * id of its notification as its record id.
 */
public class JSDirectPushInfo extends JSPushInfo {

	private static final long serialVersionUID = 7914087150347725213L;

	public JSDirectPushInfo() {
	}

	@Override
	public String getClassName() {
		return "DirectPushInfo";
	}

	@Override
	public String jsGet_objName() {
		return "directpushinfo";
	}
}
