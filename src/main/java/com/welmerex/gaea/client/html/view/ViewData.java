package com.welmerex.gaea.client.html.view;

/**
 * The data a view state carries besides its text: a value and the object it belongs to.
 */
public class ViewData {

	public String value;
	public Object owner;
}
