package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.ui.TextStyle;
import com.welmerex.gaea.client.html.view.RequestInfo;

/**
 * What the screen shows over the canvas for a page node: a web view (requestInfo) or a text input
 * in bounds, with its text, style and input settings.
 */
public class PageAttrs {
	public Rect2 bounds = new Rect2();
	public RequestInfo requestInfo;
	public String text;
	public TextStyle style = new TextStyle();
	public int textColor;
	public int maxLength;
	public int lines = 1;
	public boolean singleLine = true;
	public boolean passwordMode;
	public int inputType;
	public String imeAction;
}
