package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A text input whose text is edited on a separate screen that returns styled text; the screen's
 * result sets it.
 */
public class StyledInputView extends TextFieldView {

	public StyledInputView(DomNode node) {
		super(node);
	}

	public void setStyledText(String text) {
		applyValue(text != null ? text : "");
		relayout();
	}
}
