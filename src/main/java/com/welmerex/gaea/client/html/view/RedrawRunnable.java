package com.welmerex.gaea.client.html.view;

/**
 * Calls the pager's redraw when posted.
 */
final class RedrawRunnable implements Runnable {
	final PagerView pager;

	RedrawRunnable(PagerView pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		pager.redraw();
	}
}
