/*
 * Runnable that, when run, makes the pager's refreshRunnable call update.
 */
package com.welmerex.gaea.client.html.view;

final class DelayedLayoutRunnable implements Runnable {
	final PagerView pager;

	DelayedLayoutRunnable(PagerView pager) {

		this.pager = pager;
	}

	@Override
	public void run() {
		pager.refreshRunnable.update();
	}
}
