/*
 * Runnable that, when run, calls update on the pager's refreshRunnable.
 */
package com.welmerex.gaea.client.html.view;

final class DeferredLayoutRunnable implements Runnable {
	final PagerView pager;

	DeferredLayoutRunnable(PagerView pager) {

		this.pager = pager;
	}

	@Override
	public void run() {
		pager.refreshRunnable.update();
	}
}
