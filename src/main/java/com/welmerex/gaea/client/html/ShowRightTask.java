package com.welmerex.gaea.client.html;

/**
 * Slides the right pane of a two-level page in.
 */
final class ShowRightTask implements Runnable {
	final HtmlPage2 page;
	final int transition;

	ShowRightTask(HtmlPage2 page, int transition) {
		this.page = page;
		this.transition = transition;
	}

	@Override
	public void run() {
		page.showRight(transition);
	}
}
