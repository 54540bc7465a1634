package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.engine.PageAttrs;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;

/**
 * A multi-line text input (the textarea tag, type 101). The done key of its native input submits
 * it: its link is opened with the text. The field being edited lends its attributes to the
 * layout of the input page (getStringAttribute, getIntAttribute).
 */
public class DownloadView extends TextFieldView {

	/** The field whose native input is open. */
	private static DownloadView active;

	public DownloadView(DomNode node) {
		super(node);
		viewType = 101;
		// a textarea's text is what its tag holds
		if (attributes != null && attributes.get(201) == null && node.getChildCount() > 0) {
			applyValue(node.getChild(0).getAttributes().getString(201, ""));
		}
	}

	@Override
	protected PageAttrs inputAttrs() {
		PageAttrs attrs = super.inputAttrs();
		attrs.singleLine = false;
		attrs.lines = attributes != null ? Math.max(attributes.getInt(205, 3), 1) : 3;
		return attrs;
	}

	@Override
	public boolean handleClickEvent() {
		active = this;
		return super.handleClickEvent();
	}

	/** Sends the text: the field's link is opened, with the page's form data. */
	public void submit() {
		String url = getHref();
		if (url.length() > 0) {
			openUrl(url);
		}
	}

	private static StyleAttributes activeAttributes() {
		return active != null ? active.attributes : null;
	}

	public static String getStringAttribute(int id, String defaultValue) {
		StyleAttributes attrs = activeAttributes();
		return attrs != null ? attrs.getString(id, defaultValue) : defaultValue;
	}

	public static int getIntAttribute(int id, int defaultValue) {
		StyleAttributes attrs = activeAttributes();
		return attrs != null ? attrs.getInt(id, defaultValue) : defaultValue;
	}

	@Override
	public void release() {
		if (active == this) {
			active = null;
		}
		super.release();
	}
}
