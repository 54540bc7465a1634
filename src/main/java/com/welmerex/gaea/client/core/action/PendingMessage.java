package com.welmerex.gaea.client.core.action;

/**
 * A message kept on a request and shown when its answer comes.
 */
public class PendingMessage extends Object {
	public String title;
	public String message;
	public String appId = "";
}
