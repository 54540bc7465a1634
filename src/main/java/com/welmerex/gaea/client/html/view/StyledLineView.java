package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A one-line text field whose text comes back from the styled editing screen: only the last line
 * of that text is kept.
 */
public class StyledLineView extends StyledInputView {

	public StyledLineView(DomNode node) {
		super(node);
	}

	@Override
	public void setStyledText(String text) {
		String line = text != null ? text : "";
		int nl = line.lastIndexOf('\n');
		super.setStyledText(nl >= 0 ? line.substring(nl + 1) : line);
	}
}
