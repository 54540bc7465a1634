package com.welmerex.gaea.client.html.dom;

/**
 * What an element's type (its tag id) says about its place on the page.
 */
public class ElementTypes {

	/**
	 * The footer (tag 15) stays at the bottom of the page, below the scrolling content.
	 */
	public static boolean isFixedBottom(int type) {
		return type == 15;
	}
}
