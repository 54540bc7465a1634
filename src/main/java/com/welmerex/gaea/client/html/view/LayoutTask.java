/*
 * Runnable that fires its ScrollContainer's top action each time it runs.
 */
package com.welmerex.gaea.client.html.view;

final class LayoutTask implements Runnable {

	final ScrollContainer ly;

	LayoutTask(ScrollContainer container) {
		this.ly = container;
	}

	@Override
	public void run() {
		ly.fireTopAction();
	}

}
