package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A page element that hosts native input for the page view: the text input the screen opens
 * over it, or a web view.
 */
public interface PageNode {

	/** The element's type (100 text input, 101 download, 103 web view). */
	int getType();

	/** The kind of view shown for it (103 a web view). */
	int getViewType();

	/** The screen's input closed with text, the cursor at cursor. */
	void onInputDone(String text, Object extra, int cursor);

	/** An event about the input (its text changed). */
	void sendEvent(AppPaths event);
}
