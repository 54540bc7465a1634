/*
 * Runnable that repaints its ScrollContainer each time it runs.
 */
package com.welmerex.gaea.client.html.view;

/**
 * 重绘任务
 * 
 */
final class RepaintTask implements Runnable {

	final ScrollContainer ly;

	RepaintTask(ScrollContainer ly) {
		this.ly = ly;
	}

	@Override
	public void run() {
		ly.repaint();
	}

}
