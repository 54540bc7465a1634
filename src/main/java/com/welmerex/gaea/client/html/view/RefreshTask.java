/*
 * Runnable that fires its ScrollContainer's bottom action each time it runs.
 */
package com.welmerex.gaea.client.html.view;

final class RefreshTask implements Runnable {

	final ScrollContainer ly;

	RefreshTask(ScrollContainer container) {
		this.ly = container;
	}

	@Override
	public void run() {
		ly.fireBottomAction();
	}

}
