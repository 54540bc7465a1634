package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A hidden input: it is never drawn and takes no space, but its value goes with the form.
 */
public class HiddenField extends PageView {

	public HiddenField(DomNode node) {
		super(node);
		visible = false;
	}

	@Override
	public String getInputType() {
		return "hidden";
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		return 0;
	}
}
