package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * The page a dialog belongs to; its buttons may close that page.
 */
final class DialogOwner {
	final HtmlPage page;

	DialogOwner(HtmlPage page) {
		this.page = page;
	}
}
