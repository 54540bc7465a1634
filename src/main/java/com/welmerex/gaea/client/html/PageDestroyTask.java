package com.welmerex.gaea.client.html;

/**
 * Tears a page down after its destroy script has run: frees what it holds and drops its script
 * engine.
 */
final class PageDestroyTask implements Runnable {
	final HtmlPage page;

	PageDestroyTask(HtmlPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.releaseResources();
		page.jsEngine = null;
	}
}
