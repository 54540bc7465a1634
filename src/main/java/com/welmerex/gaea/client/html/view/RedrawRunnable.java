package com.welmerex.gaea.client.html.view;

/**
 * Calls the view's redraw when posted.
 */
final class RedrawRunnable implements Runnable {
	final PageView pager;

	RedrawRunnable(PageView pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		pager.redraw();
	}
}
