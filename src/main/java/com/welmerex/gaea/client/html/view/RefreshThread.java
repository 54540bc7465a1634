/*
 * Thread that, once started, runs loadContent on the PagerView it was given.
 */
package com.welmerex.gaea.client.html.view;

final class RefreshThread extends Thread {
	final PagerView pager;

	RefreshThread(PagerView pager) {
		super();
		this.pager = pager;
	}

	@Override
	public void run() {
		pager.loadContent();
	}
}
