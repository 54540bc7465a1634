package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A view that events can close or reload by naming it: reload builds its content again, and
 * closeView hands the result to its close link and takes it off the page.
 */
public class ViewController extends ContainerElement {

	public ViewController(DomNode node) {
		super(node);
	}

	/** Builds the content again from the view's markup. */
	public void reload() {
		clearChildren();
		if (node != null) {
			String html = getInnerHTML();
			htmlContent = null;
			setInnerHtml(html, GaeaManager.getAppContext());
		}
	}

	/** Closes the view with data: it is hidden and released. */
	public void closeView(Object data) {
		if (data != null) {
			applyValue(String.valueOf(data));
		}
		hideView();
		PageView container = parent;
		if (container instanceof ContainerElement) {
			((ContainerElement) container).removeChild(this);
			container.relayout();
		}
	}
}
