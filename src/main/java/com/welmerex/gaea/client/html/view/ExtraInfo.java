package com.welmerex.gaea.client.html.view;

/**
 * Extra text shown with a layout element, as the tip of a tab bar cell.
 */
public class ExtraInfo {

	public String text = "";

	public void setText(String text) {
		this.text = text != null ? text : "";
	}
}
