package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * A page of the current window group, found by its id (util.getHtmlGroupById): its id, title
 * and the window object of its scripts.
 */
public class JSHtmlGroupValue extends JSBaseObject {

	private static final long serialVersionUID = -8418272913526013320L;

	private HtmlPage page_;

	public JSHtmlGroupValue() {
	}

	public JSHtmlGroupValue(HtmlPage page) {
		this.page_ = page;
	}

	@Override
	public String getClassName() {
		return "HtmlGroup";
	}

	public String jsGet_id() {
		return page_.pendingUrl;
	}

	public String jsGet_objName() {
		return "htmlgroup";
	}

	public String jsGet_title() {
		return page_.getTitle();
	}

	/**
	 * The page's window, or null while the page has no scripts.
	 */
	public JSWindowValue jsGet_window() {
		return page_.getScript() == null ? null : page_.getScript().getWindowValue();
	}
}
