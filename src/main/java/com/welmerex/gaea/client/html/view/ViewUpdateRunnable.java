/*
 * Runnable that, when run, calls update on the pager's viewUpdater.
 */
package com.welmerex.gaea.client.html.view;

final class ViewUpdateRunnable implements Runnable {
	final PagerView pager;

	ViewUpdateRunnable(PagerView pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		pager.viewUpdater.update();
	}
}
