package com.welmerex.gaea.client.html.view.state;

/**
 * The state of one choice of a control that keeps several: whether it is checked and the link
 * it opens.
 */
public class StateItem {

	public String key;
	public boolean checked;
	public String action = "";

	public StateItem(String key) {
		this.key = key;
	}
}
