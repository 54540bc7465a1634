package com.welmerex.gaea.client.html;

/**
 * Slides the left pane of a two-level page in.
 */
final class ShowLeftTask implements Runnable {
	final HtmlPage2 page;
	final int transition;

	ShowLeftTask(HtmlPage2 page, int transition) {
		this.page = page;
		this.transition = transition;
	}

	@Override
	public void run() {
		page.showLeft(transition);
	}
}
