package com.welmerex.gaea.client.core.action;

/**
 * What a request does when its answer comes: the url to open and the app it belongs to.
 */
public class PendingAction extends Object {
	public String url = "";
	public String appId = "";
	public int action;
}
