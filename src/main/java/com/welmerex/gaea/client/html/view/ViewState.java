package com.welmerex.gaea.client.html.view;

/**
 * The modes of a preview that can be signed on: showing the picture, or taking a signature.
 */
public class ViewState {
	public static final int NORMAL = 0;
	public static final int SIGNING = 1;
}
