package com.welmerex.gaea.client.html;

/**
 * Slides the shown right pane of a two-level page back, as a swipe does (transition 2).
 */
final class HideRightTask implements Runnable {
	final HtmlPage2 page;

	HideRightTask(HtmlPage2 page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.showMain(2);
	}
}
