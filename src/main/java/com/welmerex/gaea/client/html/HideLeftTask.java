package com.welmerex.gaea.client.html;

/**
 * Slides the shown left pane of a two-level page back, as a swipe does (transition 2).
 */
final class HideLeftTask implements Runnable {
	final HtmlPage2 page;

	HideLeftTask(HtmlPage2 page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.showMain(2);
	}
}
