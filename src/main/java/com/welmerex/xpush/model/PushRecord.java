package com.welmerex.xpush.model;

/**
 * A push the client received for a channel of an app, as the store keeps it.
 */
public class PushRecord {

	/** The store's id of the record; also the name of its attachment folder newpushfile/&lt;id&gt;. */
	public int recordId;

	public String appId;

	public String channel;

	public String content;

	/** 1 once read, 0 before. */
	public int isReaded;
}
