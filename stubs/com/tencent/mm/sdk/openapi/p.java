/*
 * Stand-in for the chat app SDK's show-message request (one-letter name as the project uses it):
 * the chat app hands the app a message to show.
 */
package com.tencent.mm.sdk.openapi;

public class p extends j {

	public p() {
		super(TYPE_SHOW_MESSAGE);
	}
}
