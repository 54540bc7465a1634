package com.welmerex.gaea.client.html.view;

/**
 * Lays a panel and the containers above it out again after its content changed.
 */
final class RelayoutRunnable implements Runnable {

	final PageView owner;

	RelayoutRunnable(PageView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.relayout(null, true, true);
	}
}
