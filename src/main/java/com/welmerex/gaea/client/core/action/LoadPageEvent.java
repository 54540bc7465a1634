package com.welmerex.gaea.client.core.action;

/**
 * The back key on the page (type 20): the page loads again from its source.
 */
public class LoadPageEvent extends ReloadEvent {
	public static final int TYPE = 20;

	public LoadPageEvent() {
		super(TYPE);
	}
}
