package com.welmerex.gaea.client.html;

/**
 * Gives the page's auto-focus element the focus and draws it again, after the page's first draw.
 */
final class RedrawTask implements Runnable {
	final HtmlPage page;

	RedrawTask(HtmlPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.autoFocusElement != null) {
			page.autoFocusElement.setFocused(true);
			page.autoFocusElement.repaint();
		}
	}
}
