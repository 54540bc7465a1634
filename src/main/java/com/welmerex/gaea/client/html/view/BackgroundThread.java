/*
 * Thread that, once started, calls loadContent on the PagerView it was given.
 */
package com.welmerex.gaea.client.html.view;

final class BackgroundThread extends Thread {
	final PagerView pager;

	BackgroundThread(PagerView pager) {
		super();
		this.pager = pager;
	}

	@Override
	public void run() {
		pager.loadContent();
	}
}
